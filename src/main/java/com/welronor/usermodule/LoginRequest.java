package com.welronor.usermodule;

/**
 * Body of the login call, serialised by Gson as {"username", "password", "login_type"}.
 */
public class LoginRequest {

    private String username;
    private String password;
    private String login_type;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }
}
