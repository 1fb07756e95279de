/*
 * Packs a Payment into an Android Parcel and rebuilds it, using Parceler's InjectionUtil to read
 * and write its private fields by name. write and read are a pair that must walk the fields in
 * exactly the same order. Both take an IdentityCollection, so an instance seen twice in one parcel
 * is stored once and restored as the same object. writeToParcel starts write with a fresh
 * collection, CREATOR starts read with a fresh one, and getParcel returns the wrapped Payment.
 */
package com.prirolin.android.models;

@SuppressWarnings("unused")
public class Payment$$Parcelable implements android.os.Parcelable, org.parceler.ParcelWrapper<com.prirolin.android.models.Payment> {
    /**
     * The Payment that writeToParcel sends and getParcel returns.
     */
    private com.prirolin.android.models.Payment payment;

    public Payment$$Parcelable(com.prirolin.android.models.Payment payment) {
        super();
        this.payment = payment;
    }

    /**
     * 0 signals that no file descriptors are among the written values.
     */
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(payment, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(com.prirolin.android.models.Payment payment, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // -1 means this Payment has not yet been written into this parcel. Any other key points
        // back to an earlier copy.
        int identity = identityMap.getKey(payment);
        if(identity != -1) {
            // A repeated instance costs one int: only its key is written, and read resolves it
            // through the map.
            parcel.writeInt(identity);
        } else {
            // On first sighting, the object is registered, its new key is written, and then its
            // fields follow. read expects exactly this order, so adding or moving a field here
            // needs the same change in read.
            parcel.writeInt(identityMap.put(payment));
            parcel.writeLong(((long) org.parceler.InjectionUtil.getField(long.class, com.prirolin.android.models.Payment.class, payment, "date")));
            parcel.writeDouble(((double) org.parceler.InjectionUtil.getField(double.class, com.prirolin.android.models.Payment.class, payment, "amount")));
            parcel.writeInt(((int) org.parceler.InjectionUtil.getField(int.class, com.prirolin.android.models.Payment.class, payment, "fro")));
            parcel.writeInt(((int) org.parceler.InjectionUtil.getField(int.class, com.prirolin.android.models.Payment.class, payment, "type")));
            parcel.writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.prirolin.android.models.Payment.class, payment, "trnTextId")));
            parcel.writeLong(((long) org.parceler.InjectionUtil.getField(long.class, com.prirolin.android.models.Payment.class, payment, "debtId")));
            parcel.writeLong(((long) org.parceler.InjectionUtil.getField(long.class, com.prirolin.android.models.Payment.class, payment, "userId")));
            // The boolean isChecked is written as an int, 1 or 0. It travels in the parcel even
            // though the ORM ignores that column.
            parcel.writeInt(((boolean) org.parceler.InjectionUtil.getField(boolean.class, com.prirolin.android.models.Payment.class, payment, "isChecked")) ? 1 : 0);
            parcel.writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.prirolin.android.models.Payment.class, payment, "userDescr")));
            parcel.writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.prirolin.android.models.Payment.class, payment, "descr")));
            parcel.writeLong(((long) org.parceler.InjectionUtil.getField(long.class, com.prirolin.android.models.Payment.class, payment, "trnId")));
            parcel.writeLong(((long) org.parceler.InjectionUtil.getField(long.class, com.prirolin.android.models.Payment.class, payment, "flatId")));
            parcel.writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.prirolin.android.models.Payment.class, payment, "receiptId")));
            parcel.writeInt(((int) org.parceler.InjectionUtil.getField(int.class, com.prirolin.android.models.Payment.class, payment, "cardPayment")));
            // The record id is a nullable Long on SugarRecord, so a flag int comes first: -1 for
            // null, or 1 followed by the long. For example, id 12 is written as 1 and then 12.
            if(((java.lang.Long) org.parceler.InjectionUtil.getField(java.lang.Long.class, com.orm.SugarRecord.class, payment, "id")) == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(((long) org.parceler.InjectionUtil.getField(java.lang.Long.class, com.orm.SugarRecord.class, payment, "id")));
            }
        }
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling.
     */
    public static final PaymentCreator CREATOR = new PaymentCreator();
    public static final class PaymentCreator implements android.os.Parcelable.Creator<Payment$$Parcelable> {
        @Override public Payment$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // Each top-level read gets its own identity map, so shared instances are resolved only
            // within one parcel.
            return new Payment$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override public Payment$$Parcelable[] newArray(int size) {
            return new Payment$$Parcelable[size];
        }
    }

    @Override public com.prirolin.android.models.Payment getParcel() {
        return payment;
    }

    public static com.prirolin.android.models.Payment read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        com.prirolin.android.models.Payment payment;
        // The first int is always the identity key that write placed before any fields.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            // A key that is still reserved refers back to an instance that is still being built,
            // which cannot be resolved, so read stops here.
            if(identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // For a known key, the already-built Payment is reused and no fields are read again.
            payment = ((com.prirolin.android.models.Payment) identityMap.get(identity));
        } else {
            // The empty Payment is registered before its fields are read, so any later reference
            // to the same key in this parcel gets this object.
            int reservation = identityMap.reserve();
            payment = new com.prirolin.android.models.Payment();
            identityMap.put(reservation, payment);
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "date", ((long) parcel.readLong()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "amount", ((double) parcel.readDouble()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "fro", ((int) parcel.readInt()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "type", ((int) parcel.readInt()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "trnTextId", ((java.lang.String) parcel.readString()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "debtId", ((long) parcel.readLong()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "userId", ((long) parcel.readLong()));
            // Reverses write's encoding: only 1 becomes true, and any other int becomes false.
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "isChecked", ((boolean) (parcel.readInt() == 1)));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "userDescr", ((java.lang.String) parcel.readString()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "descr", ((java.lang.String) parcel.readString()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "trnId", ((long) parcel.readLong()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "flatId", ((long) parcel.readLong()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "receiptId", ((java.lang.String) parcel.readString()));
            org.parceler.InjectionUtil.setField(com.prirolin.android.models.Payment.class, payment, "cardPayment", ((int) parcel.readInt()));
            // A negative flag means write saw a null id. Otherwise the next long is the id, so 1
            // followed by 12 restores id 12.
            int hasId = parcel.readInt();
            org.parceler.InjectionUtil.setField(com.orm.SugarRecord.class, payment, "id", (hasId < 0 ? null : ((java.lang.Long) parcel.readLong())));
        }
        return payment;
    }
}
