// Stand-in for the NetEase push SDK's EventHandler (com.netease.pushservice), which no registry serves.
package com.netease.pushservice.event;

public interface EventHandler {
    void processEvent(Event event);
}
