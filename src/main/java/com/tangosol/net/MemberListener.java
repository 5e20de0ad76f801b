package com.tangosol.net;

import java.util.EventListener;

/**
 * Receives the events of members joining and leaving a service.
 */
public interface MemberListener
        extends EventListener
    {
    void memberJoined(MemberEvent evt);

    void memberLeaving(MemberEvent evt);

    void memberLeft(MemberEvent evt);
    }
