/*
 * Receives the user's ad actions that getUserAdActions asks for.
 */
package com.dralatec.traceback;

import java.util.List;

public interface UserAdActionsCallback {
    void onUserAdActions(List<AdAction> actions);
}
