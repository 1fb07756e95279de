/*
 * Holds one debt entry of a flat, read from JSON through the Gson field names and stored with
 * Sugar ORM. Its id and invoiceID are assigned by Flat.update from the invoice key and the flat
 * id, and flatId ties it to a Flat row. Static helpers delete every debt, delete the debts of all
 * flats under one POI, or list the debts of one flat.
 */
package com.prirolin.android.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class Debt extends SugarRecord {

	@SerializedName("dept")
	private double debt;

	@SerializedName("deptName")
	private String name;

	@SerializedName("deptDate")
	private String date;

	@SerializedName("originalDept")
	private double originalDebt;

	private long flatId;

	private long invoiceID;

	public long getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(long invoiceID) {
		this.invoiceID = invoiceID;
	}

	public Debt() {}

	public double getDebt() {
		return debt;
	}

	public void setDebt(double debt) {
		this.debt = debt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getOriginalDebt() {
		return originalDebt;
	}

	public void setOriginalDebt(double originalDebt) {
		this.originalDebt = originalDebt;
	}

	public long getFlatId() {
		return flatId;
	}

	public void setFlatId(long flatId) {
		this.flatId = flatId;
	}

	@Override
	public boolean equals(Object o) {
		// Compares database ids only; a null id on either side throws NullPointerException when it
		// is unboxed.
		return (o instanceof Debt) && (this.getId().longValue() == (((Debt) o).getId().longValue()));
	}

	public static void deleteAll() {
		deleteAll(Debt.class);
	}

	public static void deleteByPoi(long poiId) {
		StringBuilder query = new StringBuilder();
		// The debts are found through the Flat rows of the POI, so this must run before
		// Flat.deleteByPoiId; afterwards the subquery matches nothing.
		query.append("DELETE FROM Debt WHERE flat_id IN ");
		query.append("(SELECT id FROM Flat WHERE poi_id = ?)");
		executeQuery(query.toString(), String.valueOf(poiId));
	}

	public static List<Debt> findByFlatId(long flatId) {
		// flat_id is the Sugar column name derived from the field flatId.
		return find(Debt.class, "flat_id = ?", String.valueOf(flatId));
	}
}
