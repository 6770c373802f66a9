// Stand-in for Firebase IID's InstanceIdResult (the push token of this app instance).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
