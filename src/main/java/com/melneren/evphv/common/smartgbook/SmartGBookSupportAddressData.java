/*
 * Plain holder that SmartGBookXmlParser.parseSupportAddress fills from the SPTADR block of a
 * support address reply, one setter call per ADRTEL_0n or ADREML_0n element. A value missing from
 * the reply stays "".
 */
package com.melneren.evphv.common.smartgbook;

/**
 * The user's support addresses held by the GDC: three phone numbers and three mail addresses.
 * Every value starts as "".
 */
public class SmartGBookSupportAddressData {

    /**
     * Each numbered field pairs with the reply element of the same number, for example phone02
     * with SPTADR/ADRTEL_02 and mail02 with SPTADR/ADREML_02.
     */
    private String phone01 = "";
    private String phone02 = "";
    private String phone03 = "";
    private String mail01 = "";
    private String mail02 = "";
    private String mail03 = "";

    public String getPhone01() {
        return phone01;
    }

    public void setPhone01(String phone01) {
        this.phone01 = phone01;
    }

    public String getPhone02() {
        return phone02;
    }

    public void setPhone02(String phone02) {
        this.phone02 = phone02;
    }

    public String getPhone03() {
        return phone03;
    }

    public void setPhone03(String phone03) {
        this.phone03 = phone03;
    }

    public String getMail01() {
        return mail01;
    }

    public void setMail01(String mail01) {
        this.mail01 = mail01;
    }

    public String getMail02() {
        return mail02;
    }

    public void setMail02(String mail02) {
        this.mail02 = mail02;
    }

    public String getMail03() {
        return mail03;
    }

    public void setMail03(String mail03) {
        this.mail03 = mail03;
    }
}
