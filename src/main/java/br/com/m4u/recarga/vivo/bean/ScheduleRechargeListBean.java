/*
 * Gson target for a response that lists recharges. The annotations map the Portuguese keys status,
 * codigo, mensagem and objetos onto these fields.
 */
package br.com.m4u.recarga.vivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleRechargeListBean {

    @SerializedName("status")
    public String status;

    @SerializedName("codigo")
    public String code;

    @SerializedName("mensagem")
    public String message;

    @SerializedName("objetos")
    public List<RechargeBean> list;
}
