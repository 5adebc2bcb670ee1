/*
 * Plain holder of profile data in public mutable fields, with no accessors or parcelling; besides
 * the User-like fields it carries verified and staff flags.
 */
package com.sydato.android.rest.model;

import java.util.List;

public class UserProfile {

    public String firstName;
    public String lastName;
    public String gender;
    public String email;
    public String cover;
    public String avatar;
    public String phoneNumber;
    public String id;
    public String idLegacy;
    public boolean verified;
    public boolean isStaff;
    public AppProfile appProfile;
    public List<UserAccount> accounts;


}
