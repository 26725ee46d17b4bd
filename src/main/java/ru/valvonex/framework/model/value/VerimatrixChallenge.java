package ru.valvonex.framework.model.value;

/**
 * The proof-of-work task the server gives before it registers a device.
 */
public class VerimatrixChallenge extends BaseValue {
    private static final String VERIMATRIX_ID = "verimatrix_id";
    private static final String SEED = "seed";
    private static final String SIZE = "size";
    private static final String COUNT = "count";
    private static final String XORED = "xored";
    private static final String VALID_THRU = "valid_thru";
    private static final String SIGN = "sign";

    @Value(jsonKey = VERIMATRIX_ID)
    public String verimatrix_id;
    @Value(jsonKey = SEED)
    public String seed;
    @Value(jsonKey = SIZE)
    public int size;
    @Value(jsonKey = COUNT)
    public int count;
    @Value(jsonKey = XORED)
    public boolean xored;
    @Value(jsonKey = VALID_THRU)
    public String valid_thru;
    @Value(jsonKey = SIGN)
    public String sign;
}
