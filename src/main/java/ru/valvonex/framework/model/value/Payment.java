/*
 * Stores an in-app purchase record in the Payment table: a product id, signed purchase data, a
 * signature, an int date-time and a delivery flag. getContentValues Base64-encodes the signed data
 * and the signature before they are written, and the Cursor constructor decodes them, so the two
 * must stay paired. The other three columns are stored as they are.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import ru.valvonex.framework.utils.L;

public class Payment extends BaseValue {

    public static final String TABLE = "Payment";
    private static final String COLUMN_PRODUCT_ID = "product_id";
    private static final String COLUMN_INAPP_SIGNED_DATA = "inapp_signed_data";
    private static final String COLUMN_INAPP_SIGNATURE = "inapp_signature";
    private static final String COLUMN_DATE_TIME = "date_time";
    private static final String COLUMN_DELIVERY = "delivery";

    public static final String SQL_CREATE = "CREATE TABLE " + TABLE + " ("
            + COLUMN_PRODUCT_ID + " TEXT, "
            + COLUMN_INAPP_SIGNED_DATA + " TEXT, "
            + COLUMN_INAPP_SIGNATURE + " TEXT, "
            + COLUMN_DATE_TIME + " INTEGER, "
            + COLUMN_DELIVERY + " INTEGER "
            + ");";

    @Value
    private String productId;
    @Value
    private String inappSignedData;
    @Value
    private String inappSignature;
    @Value
    private int dateTime;
    /**
     * Stored as an int in the delivery column. New records, including those from the four-argument
     * constructor, start at 0.
     */
    @Value
    private int isDelivered = 0;

    public Payment() {
    }

    public Payment(Cursor cursor) {
        productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID));
        inappSignedData = decode(cursor.getString(cursor.getColumnIndex(COLUMN_INAPP_SIGNED_DATA)));
        inappSignature = decode(cursor.getString(cursor.getColumnIndex(COLUMN_INAPP_SIGNATURE)));
        dateTime = cursor.getInt(cursor.getColumnIndex(COLUMN_DATE_TIME));
        isDelivered = cursor.getInt(cursor.getColumnIndex(COLUMN_DELIVERY));
    }

    public Payment(String productId, String inappSignedData, String inappSignature, int dateTime) {
        this.productId = productId;
        this.inappSignedData = inappSignedData;
        this.inappSignature = inappSignature;
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("productId:").append(productId);
        sb.append(", inappSignedData:").append(inappSignedData);
        sb.append(", inappSignature:").append(inappSignature);
        sb.append(", dateTime:").append(dateTime);
        sb.append(", isDelivered:").append(isDelivered);
        return sb.toString();
    }

    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PRODUCT_ID, productId);
        contentValues.put(COLUMN_INAPP_SIGNED_DATA, encode(inappSignedData));
        contentValues.put(COLUMN_INAPP_SIGNATURE, encode(inappSignature));
        contentValues.put(COLUMN_DATE_TIME, dateTime);
        contentValues.put(COLUMN_DELIVERY, isDelivered);
        return contentValues;
    }

    public boolean isDelivered() {
        // True only for exactly 1; any other stored value, such as 2, reads as not delivered.
        return isDelivered == 1;
    }

    /**
     * Turns the string into its UTF-8 bytes and Base64-encodes them with Base64.DEFAULT, which
     * ends the output with a line break, so "ab" becomes "YWI=" plus a newline. If the charset is
     * rejected, the error is logged and the input is returned unchanged.
     */
    private static String encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }
        return str;
    }

    /**
     * Reverses encode: it Base64-decodes, skipping the line break, and reads the bytes as UTF-8,
     * so "YWI=" plus a newline gives back "ab". If the charset is rejected, it logs the error and
     * returns the input as is.
     */
    private static String decode(String encodedStr) {
        try {
            final byte[] encodeBuffer = Base64.decode(encodedStr, Base64.DEFAULT);
            return new String(encodeBuffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }
        return encodedStr;
    }
}
