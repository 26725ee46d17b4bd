/*
 * Builds hex-encoded identifiers for the cells the device is registered on, and also opens the
 * dialer. On API 17 and up, getCellIds turns each registered GSM, WCDMA or LTE CellInfo into a
 * string. Each string holds a two-character type prefix, the MCC, an MNC padded to three
 * characters, an area code, a cell id and, when reflection can read them, signal fields. When that
 * list is null or empty, or on older APIs, it falls back to the legacy GsmCellLocation and returns
 * at most one string. The result is empty when nothing usable is found.
 */
package ru.valvonex.framework.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.valvonex.framework.view.OnPhoneCallFailedListener;

public class TelephonyUtils {

    /**
     * Reads a possibly private int field declared on the object's exact class and restores the
     * accessible flag afterwards. getDeclaredField does not search superclasses, so a field
     * declared only on a parent class throws NoSuchFieldException.
     */
    private static final int getInt(final Object object, final String fieldName) throws NoSuchFieldException, IllegalAccessException {
        final Field field = object.getClass().getDeclaredField(fieldName);
        final boolean wasAccessible = field.isAccessible();
        field.setAccessible(true);
        try {
            return field.getInt(object);
        } finally {
            field.setAccessible(wasAccessible);
        }
    }

    /**
     * Returns null when MCC, MNC or LAC equals Integer.MAX_VALUE, the value these getters use for
     * unknown.
     */
    private static String formatGsmCellId(final CellInfoGsm cellInfoGsm) {
        String cellId = null;
        final CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
        final CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();

        final int mcc = cellIdentityGsm.getMcc();
        final int mnc = cellIdentityGsm.getMnc();
        final int lac = cellIdentityGsm.getLac();
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && lac != Integer.MAX_VALUE) {
            // Two-digit MNCs get an F filler so the field is always three characters: MNC 1 gives
            // "01F" and MNC 250 gives "250".
            final String formatMnc = mnc < 100 ? String.format("%02dF", mnc) : String.format("%03d", mnc);
            // Keeps only the low 16 bits: CID 0x1ABCD becomes ABCD.
            final int cid = cellIdentityGsm.getCid() & 0xFFFF;
            // Example: MCC 250, MNC 1, LAC 0x1234 and CID 0x5678 give "0025001F12345678".
            cellId = String.format("00%03d%s%04X%04X", mcc, formatMnc, lac & 0xFFFF, cid);
            try {
                final int ss = getInt(cellSignalStrengthGsm, "mSignalStrength");
                final int ber = getInt(cellSignalStrengthGsm, "mBitErrorRate");
                // If either reflective read fails, the signal suffix "00" plus strength and bit
                // error rate is skipped and the identity part is still returned.
                cellId += String.format("00%02X%02X", ss & 0xFF, ber & 0xFF);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return cellId;
    }

    private static String formatWcdmaCellId(final CellInfoWcdma cellInfoWcdma) {
        String cellId = null;
        final CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
        final CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();

        final int mcc = cellIdentityWcdma.getMcc();
        final int mnc = cellIdentityWcdma.getMnc();
        final int lac = cellIdentityWcdma.getLac();
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && lac != Integer.MAX_VALUE) {
            final String formatMnc = mnc < 100 ? String.format("%02dF", mnc) : String.format("%03d", mnc);
            // WCDMA keeps the low 28 bits of the CID and prints them as 8 hex digits after the
            // prefix "11".
            final int cid = cellIdentityWcdma.getCid() & 0xFFFFFFF;
            cellId = String.format("11%03d%s%04X%08X", mcc, formatMnc, lac & 0xFFFF, cid);
            try {
                final int ss = getInt(cellSignalStrengthWcdma, "mSignalStrength");
                final int ber = getInt(cellSignalStrengthWcdma, "mBitErrorRate");
                cellId += String.format("00%02X%02X", ss & 0xFF, ber & 0xFF);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return cellId;
    }

    private static String formatLteCellId(final CellInfoLte cellInfoLte) {
        String cellId = null;
        CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
        CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();

        final int mcc = cellIdentityLte.getMcc();
        final int mnc = cellIdentityLte.getMnc();
        final int tac = cellIdentityLte.getTac();
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && tac != Integer.MAX_VALUE) {
            final String formatMnc = mnc < 100 ? String.format("%02dF", mnc) : String.format("%03d", mnc);
            final int ci = cellIdentityLte.getCi() & 0xfffffff;
            // LTE uses the prefix "91" and puts the tracking area code where LAC would be.
            cellId = String.format("91%03d%s%04X%08X", mcc, formatMnc, tac & 0xffff, ci);
            try {
                final int level = getInt(cellSignalStrengthLte, "mSignalStrength");
                final int rsrp = getInt(cellSignalStrengthLte, "mRsrp");
                final int rsrq = getInt(cellSignalStrengthLte, "mRsrq");
                // Each value keeps only its low byte, so a negative RSRP such as -100 prints as
                // 9C.
                cellId += String.format("01%02X%02X%02X", level & 0xff, rsrp & 0xff, rsrq & 0xff);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return cellId;
    }

    public static Collection<String> getCellIds(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return Collections.emptyList();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                // A non-empty list with no registered GSM, WCDMA or LTE cells returns an empty
                // collection here and never reaches the legacy fallback. Other CellInfo types are
                // skipped.
                final Collection<String> cellIds = new ArrayList<>(cellInfoList.size());
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo.isRegistered()) {
                        if (cellInfo instanceof CellInfoGsm) {
                            final String cellId = formatGsmCellId((CellInfoGsm) cellInfo);
                            if (!TextUtils.isEmpty(cellId)) {
                                cellIds.add(cellId);
                            }
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            final String cellId = formatWcdmaCellId((CellInfoWcdma) cellInfo);
                            if (!TextUtils.isEmpty(cellId)) {
                                cellIds.add(cellId);
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            final String cellId = formatLteCellId((CellInfoLte) cellInfo);
                            if (!TextUtils.isEmpty(cellId)) {
                                cellIds.add(cellId);
                            }
                        }
                    }
                }
                return cellIds;
            }
        }

        final String networkOperator = telephonyManager.getNetworkOperator();
        boolean isNumber = true;
        try {
            // parseInt also throws NumberFormatException for null, so a null operator string leads
            // to the empty result.
            Integer.parseInt(networkOperator);
        } catch (NumberFormatException nfe) {
            isNumber = false;
        }
        if (isNumber) {
            final int length = networkOperator.length();
            // The operator string is the MCC followed by a two- or three-digit MNC, and a
            // five-character one gets an F filler: "25001" becomes "25001F".
            if (length == 5 || length == 6) {
                final String mmc;
                if (length == 5) {
                    mmc = networkOperator + "F";
                } else {
                    mmc = networkOperator;
                }
                final CellLocation cellLocation = telephonyManager.getCellLocation();

                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    final int lac = gsmCellLocation.getLac();
                    // -1 is the unknown-LAC value of GsmCellLocation.
                    if (lac != -1) {
                        final int cid = gsmCellLocation.getCid() & 0xFFFFFFF;
                        // Legacy layout: "F1", the six MCC/MNC characters, 4 hex digits of LAC,
                        // then 8 hex digits of the 28-bit CID.
                        return Collections.singletonList(String.format("F1%6s%04X%08X",
                                mmc,
                                lac & 0xFFFF,
                                cid));
                    }
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Opens the dialer prefilled with the number instead of placing the call. On a device with no
     * phone radio the listener is called instead, so it must be non-null in that case.
     */
    public static void doPhoneCall(Activity activity, String phone, OnPhoneCallFailedListener listener) {
        TelephonyManager tm =(TelephonyManager) activity.getSystemService(Service.TELEPHONY_SERVICE);
        if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } else {
            listener.onPhoneCallFailed();
        }
    }
}
