/*
 * Holds a user profile whose plain fields carry @Value annotations naming their JSON keys, while
 * the "joined" login joins go through the custom read/write pair. read empties the per-type join
 * buckets and refills them from the JSON array, and write flattens the buckets back into one array
 * only when the writer asks for all fields. Billing state (balance and subscription options) is
 * set from outside, and every SubscriptionProvider query answers null or false while no options
 * are set. getSession and setSession synchronize on SessionLock.
 */
package ru.valvonex.framework.model.value;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ObjectType;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.SubscriptionProvider;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class User extends BaseValue implements SubscriptionProvider, CustomJsonable {

    @Value(jsonKey=ID)              public int id            = 0;
    @Value(jsonKey=FIRSTNAME)       public String firstname  = null;
    @Value(jsonKey=LASTNAME)        public String lastname   = null;
    @Value(jsonKey=EMAIL)           public String email      = null;
    @Value(jsonKey=EMAIL_REAL)      public int email_real    = 0;
    @Value(jsonKey=MSISDN)          public String msisdn     = null;
    @Value(jsonKey=CONFIRMED)       public int confirmed     = 0;
    @Value(jsonKey=GENDER)          public int gender        = 0;
    @Value(jsonKey=BIRTHDAY)        public String birthday   = null;
    @Value(jsonKey=SESSION)         public String session    = null;
    @Value(jsonKey=AVATAR)          public String avatar     = null;
    @Value(jsonKey=SUBSCRIBED)      public boolean subscribed = false;
    @Value(jsonKey=PERSONALIZABLE)  public boolean is_personalizable = false;
    @Value(jsonKey=IS_DEBUG)        public boolean is_debug = false;
    @Value public Properties properties = null;

    /**
     * Buckets of joins keyed by LoginJoinType ordinal, each list created on the first add of that
     * type. The ordinal is only an in-memory key: write flattens the buckets, so it is never
     * serialized.
     */
    public final SparseArray<Collection<LoginJoin>> joined = new SparseArray<>();

    /**
     * No initializer, so both start at 0.0f.
     */
    @Value(jsonKey=BASIC) public float basic;
    @Value(jsonKey=BONUS) public float bonus;

    public LoginJoin addJoin(final LoginJoinType type) {
        return addJoin(type, null);
    }

    /**
     * A null type adds nothing and returns null. Otherwise the new join is stored and returned, so
     * the caller can keep working with the stored instance.
     */
    public LoginJoin addJoin(final LoginJoinType type, final String link) {
        if (type == null) return null;

        final LoginJoin join = new LoginJoin(type, link);
        addJoinInner(join);
        return join;
    }

    /**
     * Callers check join and type first, so the asserts only catch internal misuse; they throw
     * AssertionFailedError. Duplicates are not filtered: adding an equal join twice stores it
     * twice.
     */
    private void addJoinInner(final LoginJoin join) {
        Assert.assertNotNull(join);
        Assert.assertNotNull(join.type);
        Collection<LoginJoin> list = joined.get(join.type.ordinal());
        if (list == null) {
            list = new ArrayList<LoginJoin>();
            joined.put(join.type.ordinal(), list);
        }

        list.add(join);
    }

    /**
     * Used on parsed input, so a null join or one without a type is skipped and reported as false
     * instead of tripping the asserts.
     */
    private boolean addJoin(final LoginJoin join) {
        if (join == null || join.type == null) {
            return false;
        }
        addJoinInner(join);
        return true;
    }

    /**
     * Parses one JSON object into a LoginJoin and stores it; returns null for null JSON or for a
     * parsed join that has no type.
     */
    private LoginJoin readJoin(final JSONObject json) throws JSONException {
        if (json != null) {
            final LoginJoin join = Jsoner.read(json, LoginJoin.class);
            if (addJoin(join)) {
                return join;
            }
        }

        return null;
    }

    @Override
    public void read(final JsonableReader reader) throws JSONException {
        // Clearing first makes a repeated read replace the joins instead of adding to them; an
        // absent or empty array leaves no joins at all.
        joined.clear();
        final LoginJoin[] joins = reader.readObjectArray(JOINED, LoginJoin.class);
        if (!ArrayUtils.isEmpty(joins)) {
            for (LoginJoin join : joins) {
                addJoin(join);
            }
        }
    }

    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        // When the writer does not request all fields, the joins are left out entirely.
        if (writer.AllFields) {
            Collection<LoginJoin> list = new ArrayList<LoginJoin>();
            // SparseArray yields its keys in ascending order, so output is grouped by type ordinal
            // with insertion order kept inside each group; types 2 and 0 added in that order come
            // out as 0, then 2.
            for (int index = 0; index < joined.size(); ++index) {
                final Collection<LoginJoin> values = joined.valueAt(index);
                Assert.assertNotNull(list);
                list.addAll(values);
            }
            // With no joins the key is omitted rather than written as an empty array.
            if (list.size() > 0) {
                writer.writeObjectArray(JOINED, list.toArray(new LoginJoin[list.size()]));
            }
        }
    }

    /**
     * Falls back step by step: "first" and "last" give "first last", only lastname gives "last",
     * no names but an email gives the email, and nothing at all gives "User".
     */
    public String getUserName() {


            String userName = "";
            if (!TextUtils.isEmpty(firstname)) {
                userName = firstname;
            }
            if (!TextUtils.isEmpty(lastname)) {
                if (!TextUtils.isEmpty(userName))
                    userName = userName + " " + lastname;
                else
                    userName = lastname;
            }
            if (TextUtils.isEmpty(userName)) {
                if (!TextUtils.isEmpty(email))
                    userName = email;
                else
                    userName = "User";
            }
            return userName;

    }

    /**
     * Joins only the names, with no email or "User" fallback, so it returns "" when both are
     * blank; never null.
     */
    @NonNull
    public String getUserNameForProfile() {
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(firstname)) {
            sb.append(firstname);
        }
        if (!TextUtils.isEmpty(lastname)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(lastname);
        }
        return sb.toString();
    }

    /* BILLING */

    private Balance mBalance;

    /** Подписка */
    private ProductOptions mSubscriptionOptions;

    public Balance getBalance() {
        return mBalance;
    }

    public void setBalance(final Balance balance) {
        mBalance = balance;
    }

    @Override
    public ProductOptions getSubscriptionOptions() {
        return mSubscriptionOptions;
    }

    public void setSubscriptionOptions(final ProductOptions subscriptionOptions) {
        mSubscriptionOptions = subscriptionOptions;
    }

    /**
     * False when no subscription options are set; otherwise the options object decides.
     */
    @Override
    public boolean hasSubscriptionPaymentOptions(PsMethod[] payment_options) {
        return mSubscriptionOptions != null && mSubscriptionOptions.hasPaymentOptions(payment_options);
    }

    public PurchaseOption[] getSubscriptionPurchaseOptions() {
        return (mSubscriptionOptions != null ? mSubscriptionOptions.purchase_options : null);
    }

    /**
     * Only the first option is used; null for null options or an empty array.
     */
    @Override
    public PurchaseOption getSubscriptionPurchaseOption() {
        final PurchaseOption[] options = getSubscriptionPurchaseOptions();
        return !ArrayUtils.isEmpty(options) ? options[0] : null;
    }

    @Override
    public IviPurchase[] getSubscriptionPurchases() {
        return (mSubscriptionOptions != null ? mSubscriptionOptions.purchases : null);
    }

    /**
     * Ignored when no options object exists, so setSubscriptionOptions must run before this for
     * the purchases to be kept.
     */
    public void setSubscriptionPurchases(final IviPurchase[] purchases) {
        if (mSubscriptionOptions != null) {
            mSubscriptionOptions.purchases = purchases;
        }
    }

    /**
     * Returns the first non-null purchase whose object type is SUBSCRIPTION, whether or not it has
     * expired.
     */
    @Override
    public IviPurchase getActiveSubscription() {
        final IviPurchase[] purchases = getSubscriptionPurchases();
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase != null && purchase.object_type == ObjectType.SUBSCRIPTION) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Only that first subscription purchase is checked, so an unexpired subscription later in the
     * array does not make this true.
     */
    @Override
    public boolean hasActiveSubscription() {
        final IviPurchase activeSubscription = getActiveSubscription();
        return activeSubscription != null && !activeSubscription.isExpired();
    }

    /**
     * Null for a null type, a missing bucket or an empty bucket, never an empty collection. A
     * non-null result is the internal list itself, so changes to it change this user.
     */
    public Collection<LoginJoin> getJoined(final LoginJoinType type) {
        Collection<LoginJoin> result = null;

        if (type != null) {
            result = joined.get(type.ordinal());
            result = result != null && result.size() > 0 ? result : null;
        }

        return result;
    }

    public boolean hasJoined(final LoginJoinType type) {
        return getJoined(type) != null;
    }

    /**
     * Only getSession and setSession synchronize on this object.
     */
    public final Object SessionLock = new Object();
    public String getSession() {
        synchronized (SessionLock) {
            return session;
        }
    }
    public void setSession(String session) {
        synchronized (SessionLock) {
            this.session = session;
        }
    }

    private static final String ID = "id";
    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String EMAIL = "email";
    private static final String EMAIL_REAL = "email_real";
    private static final String MSISDN = "msisdn";
    private static final String CONFIRMED = "confirmed";
    private static final String GENDER = "gender";
    private static final String BIRTHDAY = "birthday";
    private static final String SESSION = "session";

    private static final String AVATAR = "avatar";
    private static final String SUBSCRIBED = "subscribed";
    private static final String PERSONALIZABLE = "is_personalizable";
    private static final String IS_DEBUG = "is_debug";
    private static final String JOINED = "joined";
    private static final String BASIC = "basic";
    private static final String BONUS = "bonus";
}
