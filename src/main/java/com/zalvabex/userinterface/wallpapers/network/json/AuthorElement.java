/*
 * Holds one author of a parsed feed as an Email and a Name value, each reached through a plain
 * getter and setter.
 */
package com.zalvabex.userinterface.wallpapers.network.json;

public class AuthorElement{
    private Email email;
    private Name name;

    public void setEmail(Email email){
        this.email = email;
    }
    public Email getEmail(){
        return this.email;
    }
    public void setName(Name name){
        this.name = name;
    }
    public Name getName(){
        return this.name;
    }
}
