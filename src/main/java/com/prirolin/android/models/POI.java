/*
 * Holds one point of interest that Gson fills from snake_case JSON keys and Sugar ORM stores as a
 * table row. The server's object_id arrives in objectId, and updateId copies it into the record
 * id, so findById and equals work with the server's number. Static helpers can delete every row,
 * list all rows ordered by the name column, or load one row by id. Each lookup also has a variant
 * that runs the same query inside a SimpleTask and hands the result to a callback.
 */
package com.prirolin.android.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.prirolin.android.tasks.abstracts.SimpleTask;

import java.util.List;

/**
 * POI model
 * POI (point of interest) - object for management
 */

@SuppressWarnings("unused")
@Table public class POI extends SugarRecord {
    @SerializedName("object_name")
    private String name;

    @SerializedName("object_id")
    private long objectId;

    @SerializedName("object_address")
    private String address;

    @SerializedName("office_company_name")
    private String office_company_name;

    @SerializedName("office_company_address")
    private String office_company_address;

    @SerializedName("office_bank_iban")
    private String office_bank_iban;

    @SerializedName("office_phone")
    private String office_phone;

    @SerializedName("office_email")
    private String office_email;

    @SerializedName("object_text")
    private String text;

    @SerializedName("object_fiskal_department")
    private String object_department;

    public POI() {
    }

    /**
     * Sets the record id directly, so a POI built here can be compared with stored rows by equals
     * without being saved first.
     */
    public POI(Long id, String name) {
        this.setId(id);
        this.setName(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Call this after parsing. For example, an objectId of 57 makes getId() return 57, so lookups
     * by the server's id find this row once it is stored.
     */
    public void updateId() {
        setId(objectId);
    }

    @Override
    public String toString() {
        // Returns only the name, so any code that prints the object shows its name. The result is
        // null when no name was parsed.
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Two POIs are equal when their record ids match, and all other fields are ignored. Both
        // ids must be set, because getId() is unboxed through longValue().
        return o instanceof POI && getId().longValue() == ((POI) o).getId().longValue();
    }

    public static void deleteAll() {
        SugarRecord.deleteAll(POI.class);
    }

    public static List<POI> findAll() {
        // The second argument is the ORDER BY clause, so rows come back sorted by the name column.
        return SugarRecord.listAll(POI.class, "name");
    }

    public static void findAll(SimpleTask.SimpleCallback<List<POI>> callback) {
        // Wraps the synchronous findAll in a SimpleTask whose doInBackground runs the query. The
        // list is delivered through the callback and is not returned.
        new SimpleTask<Void, List<POI>>(callback) {
            @Override
            protected List<POI> doInBackground(Void... params) {
                return findAll();
            }
        }.execute();
    }

    public static POI findById(long id) {
        return SugarRecord.findById(POI.class, id);
    }

    /**
     * id is final so that the anonymous task below can capture it.
     */
    public static void findById(final long id, SimpleTask.SimpleCallback<POI> callback) {
        new SimpleTask<Void, POI>(callback) {
            @Override
            protected POI doInBackground(Void... params) {
                return findById(id);
            }
        }.execute();
    }

    public String getOffice_company_name() {
        return office_company_name;
    }

    public void setOffice_company_name(String office_company_name) {
        this.office_company_name = office_company_name;
    }

    public String getOffice_company_address() {
        return office_company_address;
    }

    public void setOffice_company_address(String office_company_address) {
        this.office_company_address = office_company_address;
    }

    public String getOffice_bank_iban() {
        return office_bank_iban;
    }

    public void setOffice_bank_iban(String office_bank_iban) {
        this.office_bank_iban = office_bank_iban;
    }

    public String getOffice_phone() {
        return office_phone;
    }

    public void setOffice_phone(String office_phone) {
        this.office_phone = office_phone;
    }

    public String getOffice_email() {
        return office_email;
    }

    public void setOffice_email(String office_email) {
        this.office_email = office_email;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getObject_department() {
        return object_department;
    }

    public void setObject_department(String text) {
        this.object_department = text;
    }

    public String getOffice_company() {
        return office_company;
    }

    public void setOffice_company(String office_company) {
        this.office_company = office_company;
    }

    /**
     * Declared after its accessors, but mapped from the office_company key like the other fields.
     */
    @SerializedName("office_company")
    private String office_company;
}
