package com.melneren.evphv.common.smartgbook;

/**
 * What a GDC login reply carries for the library: the SAML assertion for the TSC.
 */
public class SmartGBookAuthenticationData {

    private String samlAssertion = "";

    public String getSamlAssertion() {
        return samlAssertion;
    }

    void setSamlAssertion(String samlAssertion) {
        this.samlAssertion = samlAssertion;
    }
}
