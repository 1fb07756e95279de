/*
 * Holds the account, company, operator and device settings that Gson reads from JSON, with each
 * field bound to a server key through @SerializedName. Gson fills the fields directly and builds
 * the object through the implicit no-argument constructor, so a key missing from the JSON leaves
 * the field at its initial value: departmentRequired stays 1, the other ints and longs stay 0, and
 * the Strings stay null. Option fields are ints as in the JSON, and the constants name some of
 * their values. Apart from plain getters and setters, only getCurrentCurrency adds logic,
 * replacing a missing or too-short currency with a fixed label.
 */
package com.prirolin.android.models;

import com.google.gson.annotations.SerializedName;

public class UserSettings {
    /**
     * Printer-type value 0, which is also what printerType holds when the JSON omits its key.
     */
    public static final int MOBILE_PRINTER_TYPE_NONE = 0;

    /**
     * Values for mobileOffLinePayments; an absent key leaves that field at 0, which is the
     * disabled value.
     */
    public static final int MOBILE_OFFLINE_PAYMENT_DISABLED = 0;
    public static final int MOBILE_OFFLINE_PAYMENT_ENABLED = 1;

    /**
     * This is the only option field with a non-zero initial value, so a response without this key
     * still yields 1 rather than 0.
     */
    @SerializedName("SETTING_FISKAL_DEPARTMENT_REQUIRED")
    private int departmentRequired = 1;

    @SerializedName("SETTING_MOBILE_ACCEPT_CARD_PAYMENTS")
    private int acceptCardPayments = 0;
    @SerializedName("SETTING_APP_TYPE")
    private int appType = 0;
    /**
     * Kept as an int exactly as it arrives; the getter returns the number unchanged, so callers
     * compare values rather than test a boolean.
     */
    @SerializedName("SHOW_DUAL_CURRENCY")
    private int showDualCurrency = 0;

    public int getShowDualCurrency() {
        return showDualCurrency;
    }

    public void setShowDualCurrency(int showDualCurrency) {
        this.showDualCurrency = showDualCurrency;
    }

    /**
     * May be null or blank when the server omits it; getCurrentCurrency gives a label that is
     * never null.
     */
    @SerializedName("SETTING_CURRENCY")
    private String currency;

    @SerializedName("SETTING_MOBILE_RECEIPT_HEADER")
    private String receiptHeader;


    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getReceiptHeader() {
        return receiptHeader;
    }

    public void setReceiptHeader(String receiptHeader) {
        this.receiptHeader = receiptHeader;
    }


    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getAcceptCardPayments() {
        return acceptCardPayments;
    }

    public void setAcceptCardPayments(int acceptCardPayments) {
        this.acceptCardPayments = acceptCardPayments;
    }

    /**
     * Every String field from here on stays null when its key is missing, and the getters return
     * that null, so code that builds receipt or header text from them must handle it.
     */
    @SerializedName("SETTING_COMPANY_NAME")
    private String compName;
    @SerializedName("SETTING_COMPANY_ADDRESS")
    private String compAddress;
    @SerializedName("SETTING_COMPANY_EIK")
    private String compEik;
    @SerializedName("SETTING_COMPANY_MOL")
    private String compMol;
    @SerializedName("SETTING_COMPANY_VAT")
    private String compVat;
    @SerializedName("SETTING_COMPANY_CITY")
    private String compCity;
    @SerializedName("SETTING_COMPANY_PHONE")
    private String compPhone;
    @SerializedName("SETTING_COMPANY_BANK_NAME")
    private String compBankName;
    @SerializedName("SETTING_COMPANY_BANK_IBAN")
    private String compBankIban;
    @SerializedName("SETTING_COMPANY_BANK_BIC")
    private String compBankBic;
    @SerializedName("SETTING_COMPANY_SITE")
    private String compSite;

    @SerializedName("SETTING_OPERATOR_NAME")
    private String operatorName;

    /**
     * A primitive long, so a missing key gives 0 rather than null; the same holds for clientsId.
     */
    @SerializedName("SETTING_OPERATOR_ID")
    private long operatorId;

    @SerializedName("SETTING_NUM_OF_TICKETS")
    private int numberOfTickets;

    @SerializedName("SETTING_PRIROLIN_CLIENTS_ID")
    private long clientsId;

    /**
     * Compare with MOBILE_OFFLINE_PAYMENT_DISABLED or MOBILE_OFFLINE_PAYMENT_ENABLED; the setter
     * stores any other number as given, with no range check.
     */
    @SerializedName("SETTING_MOBILE_OFFLINE_PAYMENTS")
    private int mobileOffLinePayments;

    @SerializedName("SETTING_CLIENT_PORTAL_URL")
    private String clientPortalUrl;

    @SerializedName("SETTING_MOBILE_RECEIPT_CUSTOM_TEXT")
    private String companyCustomText;

    /**
     * Compare with MOBILE_PRINTER_TYPE_NONE, which equals the value left here when the key is
     * absent.
     */
    @SerializedName("SETTING_MOBILE_PRINTER_TYPE")
    private int printerType;

    @SerializedName("SETTING_FISKAL_OPCODE")
    private String fiskalOpCode;

    @SerializedName("SETTING_FISKAL_OPPASS")
    private String fiskalOpPass;

    /**
     * Like SHOW_DUAL_CURRENCY and SERVER_ADDRESS, this key has no SETTING_ prefix; Gson matches
     * names exactly, so renaming a key to fit the others would leave the field unfilled.
     */
    @SerializedName("MOBILE_PRINTER_CONNECTION_MODE")
    private int connectionMode;
    @SerializedName("SERVER_ADDRESS")
    private String serverAddress;

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getCompAddress() {
        return compAddress;
    }

    public void setCompAddress(String compAddress) {
        this.compAddress = compAddress;
    }

    public String getCompEik() {
        return compEik;
    }

    public void setCompEik(String compEik) {
        this.compEik = compEik;
    }

    public String getCompMol() {
        return compMol;
    }

    public void setCompMol(String compMol) {
        this.compMol = compMol;
    }

    public String getCompVat() {
        return compVat;
    }

    public void setCompVat(String compVat) {
        this.compVat = compVat;
    }

    public String getCompCity() {
        return compCity;
    }

    public void setCompCity(String compCity) {
        this.compCity = compCity;
    }

    public String getCompPhone() {
        return compPhone;
    }

    public void setCompPhone(String compPhone) {
        this.compPhone = compPhone;
    }

    public String getCompBankName() {
        return compBankName;
    }

    public void setCompBankName(String compBankName) {
        this.compBankName = compBankName;
    }

    public String getCompBankIban() {
        return compBankIban;
    }

    public void setCompBankIban(String compBankIban) {
        this.compBankIban = compBankIban;
    }

    public String getCompBankBic() {
        return compBankBic;
    }

    public void setCompBankBic(String compBankBic) {
        this.compBankBic = compBankBic;
    }

    public String getCompSite() {
        return compSite;
    }

    public void setCompSite(String compSite) {
        this.compSite = compSite;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public int getNumberOfTickets() {
        return numberOfTickets;
    }

    public void setNumberOfTickets(int numberOfTickets) {
        this.numberOfTickets = numberOfTickets;
    }

    public long getClientsId() {
        return clientsId;
    }

    public void setClientsId(long clientsId) {
        this.clientsId = clientsId;
    }

    public int getMobileOffLinePayments() {
        return mobileOffLinePayments;
    }

    public void setMobileOffLinePayments(int mobileOffLinePayments) {
        this.mobileOffLinePayments = mobileOffLinePayments;
    }

    public String getClientPortalUrl() {
        return clientPortalUrl;
    }

    public void setClientPortalUrl(String clientPortalUrl) {
        this.clientPortalUrl = clientPortalUrl;
    }

    public String getCompanyCustomText() {
        return companyCustomText;
    }

    public void setCompanyCustomText(String companyCustomText) {
        this.companyCustomText = companyCustomText;
    }

    public int getPrinterType() {
        return printerType;
    }

    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    public String getFiskalOpCode() {
        return fiskalOpCode;
    }

    public void setFiskalOpCode(String fiskalOpCode) {
        this.fiskalOpCode = fiskalOpCode;
    }

    public String getFiskalOpPass() {
        return fiskalOpPass;
    }

    public void setFiskalOpPass(String fiskalOpPass) {
        this.fiskalOpPass = fiskalOpPass;
    }

    public int getDepartmentRequired() {
        return departmentRequired;
    }

    public void setDepartmentRequired(int departmentRequired) {
        this.departmentRequired = departmentRequired;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(int connectionMode) {
        this.connectionMode = connectionMode;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Returns the stored currency unless it is null or shorter than two characters after trimming,
     * in which case it returns the fixed label "лв.". For example, null or " $ " gives the label,
     * while " EUR " comes back as is, spaces included, because the trim only feeds the length
     * test.
     */
    public String getCurrentCurrency() {
        String currency = getCurrency();
        // The null test must come first, because || short-circuits and so trim() is never called
        // on a null reference.
        currency = currency == null || currency.trim().length() < 2 ? "лв." : currency;
        return currency;
    }
}
