/*
 * STAND-IN: this class stands in for WebLogic's weblogic.rjvm.LocalRJVM (the identity of this
 * server's JVM), which can't be had here; only the members that
 * weblogic81.CookieHelper calls. The id names this server: the -Dweblogic.Name setting, or else
 * this process's runtime name (pid@host).
 */
package weblogic.rjvm;

import java.lang.management.ManagementFactory;

public class LocalRJVM
    {
    public static LocalRJVM getLocalRJVM()
        {
        return INSTANCE;
        }

    public Object getID()
        {
        return System.getProperty("weblogic.Name", ManagementFactory.getRuntimeMXBean().getName());
        }

    private static final LocalRJVM INSTANCE = new LocalRJVM();
    }
