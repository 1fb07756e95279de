/*
 * Holds one flat parsed from JSON and stored with Sugar ORM, along with its debts. After parsing,
 * update() must be called: it copies the JSON flatId into the database id and turns debtsMap,
 * keyed by invoice id, into a list of Debt objects with derived ids. Neither the map nor the list
 * is stored as a column. Static finders run synchronously or on a SimpleTask that hands the result
 * to a callback, and can attach debts read from the Debt table. Flats of one POI are returned
 * sorted by UI order and then by number.
 */
package com.prirolin.android.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Table
public class Flat extends SugarRecord {

	@SerializedName("flat_id")
	private long flatId;

	@SerializedName("flat_name")
	private String name;

	@SerializedName("flat_number")
	private String numberNew;

	private long poiId;

	@SerializedName("flat_floor")
	private int floor;

	@SerializedName("flat_kvadratura")
	private double quadrature;

	@SerializedName("flat_persontage")
	private double percentage;

	@SerializedName("flat_person_count")
	private double personCountNew;

	@SerializedName("flat_password")
	private String password;

	@SerializedName("flat_skip_cach_kasier")
	private int flatSkipCachKasier;

	public int getFlatSkipCachKasier() {
		return flatSkipCachKasier;
	}

	public void setFlatSkipCachKasier(int flatSkipCachKasier) {
		this.flatSkipCachKasier = flatSkipCachKasier;
	}

	@SerializedName("flat_homephone")
	private String flatHomephone;

	public String getFlatHomephone() {
		return flatHomephone;
	}

	public void setFlatHomephone(String flatHomephone) {
		this.flatHomephone = flatHomephone;
	}

	/**
	 * Filled only by Gson, never from the database; update() converts it into debts.
	 */
	@SerializedName("depts")
	@Ignore
	private Map<Long, Debt> debtsMap;

	/**
	 * Null until update() builds it or a finder called with loadRelations sets it.
	 */
	@Ignore
	private List<Debt> debts;

	@SerializedName("flat_uiorder")
	private long flatUiOrder;

	public long getFlatId() {
		return flatId;
	}

	public void setFlatId(long flatId) {
		this.flatId = flatId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumberNew() {
		return numberNew;
	}

	public void setNumberNew(String numberNew) {
		this.numberNew = numberNew;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public double getQuadrature() {
		return quadrature;
	}

	public void setQuadrature(double quadrature) {
		this.quadrature = quadrature;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public double getPersonCountNew() {
		return personCountNew;
	}

	public void setPersonCountNew(double personCountNew) {
		this.personCountNew = personCountNew;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<Long, Debt> getDebtsMap() {
		return debtsMap;
	}

	public void setDebtsMap(Map<Long, Debt> debtsMap) {
		this.debtsMap = debtsMap;
	}

	public List<Debt> getDebts() {
		return debts;
	}

	public void setDebts(List<Debt> debts) {
		this.debts = debts;
	}

	public boolean hasDebts() {
		return Util.isListNotEmpty(debts);
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	// Debt ids are built from the invoice key plus the last three digits of the flat id
	public void update() {
		// The row id is taken from the JSON flat id, so it is not assigned by the database.
		setId(flatId);
		if ((debtsMap != null) && (!debtsMap.isEmpty())) {
			// The list is rebuilt from scratch, so calling update twice does not duplicate debts.
			debts = new ArrayList<Debt>();
			Set<Long> keys = debtsMap.keySet();
			for (Long key : keys) {
				Debt debt = debtsMap.get(key);
				String flatIdStr = String.valueOf(flatId);
				String lastChars;
				// Pads or trims the flat id to exactly three digits: 12345 gives "345", 45 gives
				// "045" and 7 gives "007".
				if (flatIdStr.length() > 2) {
					lastChars = flatIdStr.substring(flatIdStr.length() - 3);
				} else if (flatIdStr.length() > 1) {
					lastChars = "0".concat(flatIdStr.substring(flatIdStr
							.length() - 2));
				} else {
					lastChars = "00".concat(flatIdStr);
				}
				// Example: invoice key 881 with flat id 12345 gives debt id 881345, and with flat
				// id 7 gives 881007.
				long newdebtID = Long.valueOf(String.valueOf(key).concat(
						lastChars));

				debt.setId(newdebtID);
				debt.setInvoiceID(key);
				debts.add(debt);
			}
		}
	}

	public long getFlatUiOrder() {
		return flatUiOrder;
	}

	public void setFlatUiOrder(long flatUiOrder) {
		this.flatUiOrder = flatUiOrder;
	}

	@Override
	public boolean equals(Object o) {
		// Compares database ids only; a null id on either side throws NullPointerException when it
		// is unboxed.
		return (o instanceof Flat) && (this.getId().longValue() == ((Flat) o).getId().longValue());
	}

	public String getAdapterName() {
		Long id = getId();
		String number = getNumberNew();
		String name = getName();

		// A missing part becomes empty text: id 12, number "3A" and a null name give "12, 3A, ".
		return String.format("%s, %s, %s", id == null ? "" : id,
				number == null ? "" : number, name == null ? "" : name);
	}

	public static List<Flat> findAll() {
		// Ordered by the number_new column, which maps the field numberNew.
		return listAll(Flat.class, "number_new");
	}

	/**
	 * Runs the same query on a SimpleTask; the list reaches the caller only through callback.
	 */
	public static void findAll(SimpleTask.SimpleCallback<List<Flat>> callback) {
		new SimpleTask<Void, List<Flat>>(callback) {
			@Override
			protected List<Flat> doInBackground(Void... params) {
				return Flat.findAll();
			}
		}.execute();
	}

	public static void deleteAll() {
		deleteAll(Flat.class);
	}

	public static void deleteByPoiId(long poiId) {
		// Debt.deleteByPoi must run first, because its subquery reads the flat rows removed here.
		executeQuery("DELETE FROM flat where poi_id = ?",
				String.valueOf(poiId));
	}

	public static Flat findById(long id, boolean loadRelations) {
		Flat flat = findById(Flat.class, id);
		if (loadRelations) {
			// Debts are looked up by the id requested, which equals the flat's row id.
			flat.setDebts(Debt.findByFlatId(id));
		}
		return flat;
	}

	public static void findById(final long id, final boolean loadRelations,
			SimpleTask.SimpleCallback<Flat> callback) {
		new SimpleTask<Void, Flat>(callback) {
			@Override
			protected Flat doInBackground(Void... params) {
				return Flat.findById(id, loadRelations);
			}
		}.execute();
	}

	public static List<Flat> findByPoiId(long poiId, boolean loadRelations) {
		List<Flat> flats = find(Flat.class, "poi_id = ?", String.valueOf(poiId));
		if (loadRelations) {

			for (Flat flat : flats) {
				// Issues one Debt query per flat in the result.
				flat.setDebts(Debt.findByFlatId(flat.getId()));
			}
		}

		return orderByUIOrderAndFlatNumber(flats);
	}

	public static void findByPoiId(final long poiId,
			final boolean loadRelations,
			SimpleTask.SimpleCallback<List<Flat>> callback) {
		new SimpleTask<Void, List<Flat>>(callback) {
			@Override
			protected List<Flat> doInBackground(Void... params) {
				return Flat.findByPoiId(poiId, loadRelations);
			}
		}.execute();
	}

	// Sorts by UI order descending, then by flat number
	private static List<Flat> orderByUIOrderAndFlatNumber(List<Flat> flats) {
		Collections.sort(flats, new Comparator<Flat>() {
			public int compare(Flat o1, Flat o2) {
				// Values are boxed to use compareTo and negated for descending order. Example:
				// (5,"2"), (0,"1") and (5,"10") sort as (5,"10"), (5,"2"), (0,"1"), because
				// numbers compare as text.
				Long x1 = o1.getFlatUiOrder();
				Long x2 = o2.getFlatUiOrder();
				int sComp = -x1.compareTo(x2);
				if (sComp == 0) {

					// A missing number sorts as empty text.
					String y1 = o1.getNumberNew() == null ? "" : o1.getNumberNew();
					String y2 = o2.getNumberNew() == null ? "" : o2.getNumberNew();
					sComp = y1.compareTo(y2);
				}

				return sComp;
			}
		});

		return flats;
	}

	public static boolean exists(long flatId) {
		// The flat is present if at least one row has this id.
		return count(Flat.class, "id = ?", new String[] { String
				.valueOf(flatId) }) > 0;
	}
}
