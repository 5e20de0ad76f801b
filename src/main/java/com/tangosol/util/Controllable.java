package com.tangosol.util;

/**
 * A component that can be started and stopped.
 */
public interface Controllable
    {
    /** Configure the controllable from XML before it starts. */
    void configure(com.tangosol.run.xml.XmlElement xml);

    /** The ClassLoader the controllable uses for the classes of its clients' values. */
    ClassLoader getContextClassLoader();

    void setContextClassLoader(ClassLoader loader);

    void start();

    void stop();

    void shutdown();

    boolean isRunning();
    }
