/*
 * Builds an X.500 distinguished name string from six optional fields. The fields always appear in
 * the order CN, OU, O, L, ST, C, and only those that are present are joined with commas.
 */
package com.lornelix.commons.crypto;

/**
 * 证书主题 (X.500 DN)
 */
public class CertificateSubject {

    private final String commonName;
    private final String organizationUnit;
    private final String organization;
    private final String locality;
    private final String state;
    private final String country;

    public CertificateSubject(String commonName, String organizationUnit, String organization,
                              String locality, String state, String country) {
        this.commonName = commonName;
        this.organizationUnit = organizationUnit;
        this.organization = organization;
        this.locality = locality;
        this.state = state;
        this.country = country;
    }

    /**
     * @return 如 "CN=..,OU=..,O=..,L=..,ST=..,C=CN", 空的部分略去
     */
    public String getSubject() {
        StringBuilder sb = new StringBuilder();
        append(sb, "CN", commonName);
        append(sb, "OU", organizationUnit);
        append(sb, "O", organization);
        append(sb, "L", locality);
        append(sb, "ST", state);
        append(sb, "C", country);
        return sb.toString();
    }

    /**
     * Null or empty values are skipped, and a comma precedes every part except the first, so a
     * subject with only a country gives "C=CN". Each of , + " \ < > ; = gets a backslash before
     * it, so an organization "Sales, East" becomes "O=Sales\, East".
     */
    private static void append(StringBuilder sb, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(',');
        }
        // 转义 DN 特殊字符
        sb.append(name).append('=').append(value.replaceAll("([,+\"\\\\<>;=])", "\\\\$1"));
    }
}
