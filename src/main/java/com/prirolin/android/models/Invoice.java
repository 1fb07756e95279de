/*
 * Stores an invoice in a Sugar ORM table as a receipt id, a title, a long date and its HTML.
 * Blocking finders return every invoice, highest date first, or one invoice by id. Each finder has
 * an overload that runs the same query on a SimpleTask and passes the result to a callback, and
 * saveAsync does the same for save.
 */
package com.prirolin.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.prirolin.android.tasks.abstracts.SimpleTask;

import java.util.List;

@Table
public class Invoice extends SugarRecord {

	private String receiptId;
	private String title;
	private long date;
	private String html;

	public Invoice() {}

	public Invoice(String receiptId, String title, long date, String html) {
		this.receiptId = receiptId;
		this.title = title;
		this.date = date;
		this.html = html;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void saveAsync(SimpleTask.SimpleCallback<Long> callback) {
		new SimpleTask<Void, Long>(callback) {
			@Override
			protected Long doInBackground(Void... params) {
				// save() returns the row id, which becomes the task's result for callback.
				return save();
			}
		}.execute();
	}

	public static void deleteAll() {
		deleteAll(Invoice.class);
	}

	public static List<Invoice> findAll() {
		// Sorted by the date column with the highest value first.
		return listAll(Invoice.class, "date desc");
	}

	public static void findAll(
			SimpleTask.SimpleCallback<List<Invoice>> listSimpleCallback) {
		new SimpleTask<Void, List<Invoice>>(listSimpleCallback) {
			@Override
			protected List<Invoice> doInBackground(Void... params) {
				// Calls the no-argument static findAll, not this overload, because the argument
				// lists differ.
				return findAll();
			}
		}.execute();
	}

	public static Invoice findById(long id) {
		return findById(Invoice.class, id);
	}

	public static void findById(final long id,
			SimpleTask.SimpleCallback<Invoice> callback) {
		new SimpleTask<Void, Invoice>(callback) {
			@Override
			protected Invoice doInBackground(Void... params) {
				// Calls the one-argument static findById, which does the blocking lookup off the
				// main thread.
				return findById(id);
			}
		}.execute();
	}
}
