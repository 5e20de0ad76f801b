/*
 * STAND-IN: this class stands in for the cluster's packet transport (the UDP packet publisher,
 * the unicast and multicast listeners and the packet receiver daemons), which this build does
 * not hold. It carries each serialized message between members over TCP on
 * loopback, one acknowledged frame per message, and the cluster service sends its discovery
 * messages through it to the well-known addresses.
 */
package com.tangosol.coherence.component.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Listens on a TCP port (the next free one if auto-adjust is on) and hands each frame it
 * receives to the receiver; sends frames to addresses, one publisher thread (and connection) per
 * address, in order. A reliable frame is resent until the receiving end acknowledges it; if that
 * does not happen within the resend timeout the receiver is told of a delivery failure.
 */
public class PacketTransport
    {
    /** What the transport reports to. */
    public interface Receiver
        {
        void onPacketReceived(byte[] ab);

        void onDeliveryFailure(InetSocketAddress addr);
        }

    private static final int ACK = 0x5A;

    private final ServerSocket m_socketServer;
    private final Receiver     m_receiver;
    private final int          m_cResendDelay;
    private final int          m_cResendTimeout;
    private final Map          m_mapPublisher = new ConcurrentHashMap();
    private final Set          m_setSocket    = ConcurrentHashMap.newKeySet();
    private volatile boolean   m_fClosed;

    public PacketTransport(InetAddress addr, int nPort, boolean fAutoAdjust, int cResendDelay,
            int cResendTimeout, Receiver receiver)
            throws IOException
        {
        ServerSocket socket;
        for (int nTry = nPort; ; nTry++)
            {
            socket = new ServerSocket();
            try
                {
                socket.bind(new InetSocketAddress(addr, nTry));
                break;
                }
            catch (BindException e)
                {
                socket.close();
                if (!fAutoAdjust || nTry >= Math.min(65535, nPort + 255))
                    {
                    throw e;
                    }
                }
            }
        m_socketServer   = socket;
        m_receiver       = receiver;
        m_cResendDelay   = cResendDelay;
        m_cResendTimeout = cResendTimeout;
        startThread("PacketListener:" + getPort(), this::accept);
        }

    public InetAddress getAddress()
        {
        return m_socketServer.getInetAddress();
        }

    public int getPort()
        {
        return m_socketServer.getLocalPort();
        }

    /** Queue a frame for the address; an unreliable one is dropped on the first failure. */
    public void send(InetSocketAddress addr, byte[] ab, boolean fReliable)
        {
        if (!m_fClosed)
            {
            ((Publisher) m_mapPublisher.computeIfAbsent(addr, a -> new Publisher((InetSocketAddress) a)))
                .m_queue.add(new Object[] {ab, fReliable});
            }
        }

    /** Stop listening and sending; close every connection. */
    public void close()
        {
        m_fClosed = true;
        closeQuietly(m_socketServer);
        for (Object o : m_setSocket)
            {
            closeQuietly((java.io.Closeable) o);
            }
        for (Object o : m_mapPublisher.values())
            {
            ((Publisher) o).m_thread.interrupt();
            }
        }

    private void accept()
        {
        while (!m_fClosed)
            {
            try
                {
                Socket socket = m_socketServer.accept();
                m_setSocket.add(socket);
                startThread("PacketReceiver:" + getPort(), () -> receive(socket));
                }
            catch (IOException e)
                {
                // closed
                }
            }
        }

    private void receive(Socket socket)
        {
        try
            {
            DataInputStream  in  = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (!m_fClosed)
                {
                byte[] ab = new byte[in.readInt()];
                in.readFully(ab);
                if (m_fClosed)
                    {
                    break;
                    }
                out.write(ACK);
                out.flush();
                m_receiver.onPacketReceived(ab);
                }
            }
        catch (IOException e)
            {
            // the sender closed the connection
            }
        finally
            {
            m_setSocket.remove(socket);
            closeQuietly(socket);
            }
        }

    private static void startThread(String sName, Runnable task)
        {
        Thread thread = new Thread(task, sName);
        thread.setDaemon(true);
        thread.start();
        }

    private static void closeQuietly(java.io.Closeable c)
        {
        try
            {
            c.close();
            }
        catch (IOException | RuntimeException e)
            {
            }
        }

    /** Sends the frames for one address, in order, over one connection. */
    private class Publisher
        {
        final InetSocketAddress    m_addr;
        final LinkedBlockingQueue  m_queue = new LinkedBlockingQueue();
        final Thread               m_thread;
        Socket                     m_socket;

        Publisher(InetSocketAddress addr)
            {
            m_addr   = addr;
            m_thread = new Thread(this::run, "PacketPublisher:" + addr);
            m_thread.setDaemon(true);
            m_thread.start();
            }

        void run()
            {
            try
                {
                while (!m_fClosed)
                    {
                    Object[] ao = (Object[]) m_queue.poll(1, TimeUnit.SECONDS);
                    if (ao != null && !deliver((byte[]) ao[0], (Boolean) ao[1]))
                        {
                        m_queue.clear();
                        m_receiver.onDeliveryFailure(m_addr);
                        }
                    }
                }
            catch (InterruptedException e)
                {
                // closed
                }
            finally
                {
                disconnect();
                }
            }

        /** Deliver the frame; false if a reliable frame could not be delivered in time. */
        boolean deliver(byte[] ab, boolean fReliable)
                throws InterruptedException
            {
            long ldtGiveUp = System.currentTimeMillis() + m_cResendTimeout;
            while (!m_fClosed)
                {
                try
                    {
                    Socket socket = m_socket;
                    if (socket == null)
                        {
                        socket = new Socket();
                        m_socket = socket;
                        m_setSocket.add(socket);
                        socket.connect(m_addr, Math.max(m_cResendDelay, 100));
                        socket.setTcpNoDelay(true);
                        socket.setSoTimeout(m_cResendTimeout);
                        }
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeInt(ab.length);
                    out.write(ab);
                    out.flush();
                    if (socket.getInputStream().read() == ACK)
                        {
                        return true;
                        }
                    throw new IOException("No acknowledgement from " + m_addr);
                    }
                catch (IOException e)
                    {
                    disconnect();
                    if (!fReliable)
                        {
                        return true;
                        }
                    if (System.currentTimeMillis() >= ldtGiveUp)
                        {
                        return false;
                        }
                    Thread.sleep(m_cResendDelay);
                    }
                }
            return true;
            }

        void disconnect()
            {
            Socket socket = m_socket;
            if (socket != null)
                {
                m_socket = null;
                m_setSocket.remove(socket);
                closeQuietly(socket);
                }
            }
        }
    }
