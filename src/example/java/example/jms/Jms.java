package example.jms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.broker.BrokerService;

/**
 * The host of the example: the embedded broker, the JNDI names the adapter is given, and the
 * class loaders that let several cluster members run in one JVM.
 */
public class Jms
    {
    public static final String BROKER_URL = "vm://localhost?broker.persistent=false&broker.useJmx=false";

    /** JNDI names: one connection factory serves queues and topics. */
    public static final String QUEUE_FACTORY = "QueueConnectionFactory";
    public static final String TOPIC_FACTORY = "TopicConnectionFactory";
    public static final String QUEUE         = "NamedCacheQueue";
    public static final String TOPIC         = "CacheServiceTopic";

    /**
     * Start the embedded broker that vm://localhost reaches.
     */
    public static BrokerService startBroker() throws Exception
        {
        BrokerService broker = new BrokerService();
        broker.setBrokerName("localhost");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        return broker;
        }

    /**
     * A JNDI context of the broker with the adapter's queue and topic.
     */
    public static InitialContext context() throws NamingException
        {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        env.put(Context.PROVIDER_URL, BROKER_URL);
        env.put("queue." + QUEUE, "example.jms.NamedCache");
        env.put("topic." + TOPIC, "example.jms.CacheService");
        return new InitialContext(env);
        }

    /**
     * Start a cluster member that serves its caches over JMS, in a class loader of its own (so
     * that its statics, from the cluster to the adapter, are its own); the broker and the JMS
     * classes are shared.
     *
     * @return the member: a Function from a cache name to the member's own cache, and closing
     *         it stops the member
     */
    public static MemberHandle startMember() throws Exception
        {
        URL url = Jms.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] {url}, Jms.class.getClassLoader())
            {
            protected Class loadClass(String sName, boolean fResolve) throws ClassNotFoundException
                {
                synchronized (getClassLoadingLock(sName))
                    {
                    Class clz = findLoadedClass(sName);
                    if (clz == null && (sName.startsWith("com.tangosol.") || sName.startsWith("example.jms."))
                            && !sName.equals(MemberHandle.class.getName()))
                        {
                        try
                            {
                            clz = findClass(sName);
                            }
                        catch (ClassNotFoundException e)
                            {
                            }
                        }
                    return clz == null ? getParent().loadClass(sName) : clz;
                    }
                }

            // the example's cluster: its own name and ports, apart from other clusters here
            public InputStream getResourceAsStream(String sName)
                {
                InputStream in = super.getResourceAsStream(sName);
                if (in == null || !sName.equals(com.tangosol.net.CacheFactory.OPERATIONAL_CONFIG))
                    {
                    return in;
                    }
                try (in)
                    {
                    String sXml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replace(">908", ">918").replace(">local<", ">jms-example<");
                    return new ByteArrayInputStream(sXml.getBytes(StandardCharsets.UTF_8));
                    }
                catch (IOException e)
                    {
                    throw new UncheckedIOException(e);
                    }
                }
            };
        ClassLoader loaderWas = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try
            {
            return (MemberHandle) loader.loadClass(ProxyMember.class.getName())
                .getConstructor().newInstance();
            }
        catch (java.lang.reflect.InvocationTargetException e)
            {
            Throwable t = e.getTargetException();
            throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
            }
        finally
            {
            Thread.currentThread().setContextClassLoader(loaderWas);
            }
        }
    }
