/*
 * Declares the operation that sends a User's account changes.
 */
package com.prilalio.android.client;

import com.prilalio.android.dao.User;

public interface IAccountClient {
    void updateAccount(User user);
}
