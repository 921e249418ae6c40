/*
 * Declares registration calls: checking an email, creating a user, and creating a company or
 * position by name.
 */
package com.prilalio.android.client;

import com.prilalio.android.dao.User;

public interface IRegistrationClient  {
    void checkEmail(String email);

    void createUser(User user);

    void createCompany(String name);
    void createPositoin(String name);
}
