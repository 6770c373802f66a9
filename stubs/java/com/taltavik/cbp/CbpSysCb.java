// Stand-in for the Rvs SDK's message-loop callback: receives the messages of the sources it is registered for.
package com.taltavik.cbp;

public interface CbpSysCb {
    int onRecvMsg(CbpMessage msg);
}
