/*
 * Sugar ORM record that stores a notification's text and its read flag as a table row.
 */
package br.com.m4u.recarga.vivo.bean.database;

import com.orm.SugarRecord;

public class NotificationBean extends SugarRecord<NotificationBean> {


    public String message;
    public Boolean wasRead;

    /**
     * Sugar ORM instantiates rows through this no-argument constructor when it loads records.
     */
    public NotificationBean(){

    }

    public NotificationBean(String message, Boolean wasRead){
        this.message = message;
        this.wasRead = wasRead;
    }
}
