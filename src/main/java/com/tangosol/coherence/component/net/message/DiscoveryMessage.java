package com.tangosol.coherence.component.net.message;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message that can pass between members that are not (yet) in one cluster: the announcements
 * and the senior's heartbeat, sent to the well-known addresses as well as to members. Its body
 * starts with the version of the sending service; a receiver of another version cannot read the
 * rest, and the message arrives with its read error set.
 */
public class DiscoveryMessage
        extends Message
    {
    public DiscoveryMessage()
        {
        this(null, null, true);
        }

    public DiscoveryMessage(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return DiscoveryMessage.class;
        }

    public static Component get_Instance()
        {
        return new DiscoveryMessage();
        }

    public void read(DataInputStream stream)
            throws IOException
        {
        String sVersion = stream.readUTF();
        String sThis    = getService().getServiceVersion();
        if (!sVersion.equals(sThis))
            {
            throw new IOException("Incompatible version " + sVersion + " (this is " + sThis + ')');
            }
        }

    public void write(DataOutputStream stream)
            throws IOException
        {
        stream.writeUTF(getService().getServiceVersion());
        }
    }
