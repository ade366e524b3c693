/*
 * Converts an AdSlot to and from a SparseArray keyed mainly in the 2600xx range, so slots can
 * cross the bridge as plain arrays. fromAdSlot reads each getter once, but reward name, reward
 * amount and icon style are stored as Suppliers that are read only when the receiver calls get().
 * toAdSlot rebuilds a slot through AdSlot.Builder from the same keys. The mediation slot goes out
 * as a MediationAdSlotWrapper and comes back through MediationAdSlotProxy. Load types are stored
 * as the integers 3, 1 and -1.
 */
package com.bytedance.sdk.openadsdk.kk.convert;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.proxy.adapter.slot.MediationAdSlotWrapper;
import com.bytedance.sdk.openadsdk.proxy.adapter.slot.MediationSlotFactory;

import java.util.function.Function;
import java.util.function.Supplier;

import evrato.ValueSetBuilder;

public class AdSlotConverter {

    public static final SparseArray<Object> fromAdSlot(AdSlot adSlot){
        // A null slot gives an empty array, not null.
        if (adSlot == null){
            return new SparseArray<>();
        }
        ValueSetBuilder builder = ValueSetBuilder.create();
        String adId = adSlot.getAdId();
        builder.array.put(260001,adId);
        String creativeId = adSlot.getCreativeId();
        builder.array.put(260002,creativeId);
        String ext = adSlot.getExt();
        builder.array.put(260003,ext);
        String codeId = adSlot.getCodeId();
        builder.array.put(260004,codeId);
        boolean autoPlay = adSlot.isAutoPlay();
        builder.putBoolean(260005,autoPlay);
        int imgAcceptedWidth = adSlot.getImgAcceptedWidth();
        builder.putInt(260006,imgAcceptedWidth);
        int imgAcceptedHeight = adSlot.getImgAcceptedHeight();
        builder.putInt(260007,imgAcceptedHeight);
        float expressViewAcceptedWidth = adSlot.getExpressViewAcceptedWidth();
        // The express view sizes are stored as boxed floats in the raw array, and toAdSlot reads
        // them back with floatValue.
        builder.array.put(260008,expressViewAcceptedWidth);
        float expressViewAcceptedHeight = adSlot.getExpressViewAcceptedHeight();
        builder.array.put(260009,expressViewAcceptedHeight);
        boolean supportDeepLink = adSlot.isSupportDeepLink();
        builder.putBoolean(260010,supportDeepLink);
        builder.putBoolean(260011,adSlot.isSupportRenderConrol());
        builder.putInt(2600012,adSlot.getAdCount());
        String mediaExtra = adSlot.getMediaExtra();
        builder.array.put(260013,mediaExtra);
        String userID = adSlot.getUserID();
        builder.array.put(260014,userID);
        builder.putInt(260015,adSlot.getOrientation());
        builder.putInt(260016,adSlot.getNativeAdType());
        int[] externalABVid = adSlot.getExternalABVid();
        builder.array.put(260017,externalABVid);
        builder.putInt(260018,adSlot.getAdloadSeq());
        String primeRit = adSlot.getPrimeRit();
        builder.array.put(260019,primeRit);
        builder.putInt(260020,adSlot.getAdType());
        String bidAdm = adSlot.getBidAdm();
        builder.array.put(260021,bidAdm);
        String userData = adSlot.getUserData();
        builder.array.put(260022,userData);
        TTAdLoadType adLoadType = adSlot.getAdLoadType();
        // fromLoadType may return null, in which case key 260023 holds null.
        Integer fromLoadType = fromLoadType(adLoadType);
        builder.array.put(260023,fromLoadType);

        // Each anonymous Supplier keeps a reference to adSlot, so the value is read from the slot
        // at get() time.
        Supplier rewardName = new Supplier() {
            @Override
            public Object get() {
                return getRewardName();
            }

            public String getRewardName() {
                return adSlot.getRewardName();
            }
        };
        builder.array.put(260024, rewardName);

		Supplier rewardAmount = new Supplier() {
            @Override
            public Object get() {
                return getRewardAmount();
            }

            public Integer getRewardAmount() {
                return adSlot.getRewardAmount();
            }
        };
        builder.array.put(260025, rewardAmount);

        Supplier supportIconStyle = new Supplier() {
            @Override
            public Object get() {
                return isSupportIconStyle();
            }

            public Boolean isSupportIconStyle() {
                return adSlot.isSupportIconStyle();
            }
        };
        builder.array.put(260026, supportIconStyle);

        // The wrapper goes in under 8260028 only when a mediation slot exists; without one the key
        // stays absent.
        if (adSlot.getMediationAdSlot() != null) {
            MediationAdSlotWrapper madSlot = new MediationAdSlotWrapper(adSlot.getMediationAdSlot());
            builder.array.put(8260028,madSlot);
        }
        SparseArray<Object> sparseArray = ((ValueSetBuilder.Built) builder.build()).sparseArray();
        return sparseArray;
    }

    public static AdSlot toAdSlot(SparseArray<Object> paramSparseArray){
        AdSlot.Builder builder = new AdSlot.Builder();
        // The incoming array is wrapped in a builder and built, so the typed getters below can
        // read it.
        ValueSetBuilder.Built values = (ValueSetBuilder.Built) new ValueSetBuilder(paramSparseArray).build();
        // Whatever is stored under 8260028 is turned by MediationSlotFactory into the function the
        // proxy calls. getMediationAdSlot is then asked once, while the builder chain runs.
        MediationAdSlotProxy mSlotPro = new MediationAdSlotProxy(MediationSlotFactory.create((Object) values.objectValue(8260028,Object.class)));

        // Each setter reads the key that fromAdSlot wrote for the same field. The image and
        // express sizes each take two keys at once, width first and then height.
        builder.setAdId(values.stringValue(260001))
                .setCreativeId(values.stringValue(260002))
                .setExt(values.stringValue(260003))
                .setCodeId(values.stringValue(260004))
                .setIsAutoPlay(values.booleanValue(260005))
                .setImageAcceptedSize(values.intValue(260006),values.intValue(260007))
                .setExpressViewAcceptedSize(values.floatValue(260008),values.floatValue(260009))
                .setSupportDeepLink(values.booleanValue(260010))
                .setAdCount(values.intValue(2600012))
                .setMediaExtra(values.stringValue(260013))
                .setUserID(values.stringValue(260014))
                .setExternalABVid(values.objectValue(260017,int[].class))
                .setAdloadSeq(values.intValue(260018))
                .setPrimeRit(values.stringValue(260019))
                .setAdType(values.intValue(260020))
                .withBid(values.stringValue(260021))
                .setUserData(values.stringValue(260022))
                .setAdLoadType(toLoadType(values.intValue(260023)))
                .setMediationAdSlot(mSlotPro.getMediationAdSlot())
                .setOrientation(values.intValue(260015))
                .setRewardName(values.objectValue(260024, String.class))
                .setRewardAmount(values.intValue(260025));
        // Render control has no setter that takes a flag, so supportRenderControl() is called only
        // when the stored boolean is true.
        if (values.booleanValue(260011)) {
            builder.supportRenderControl();
        }

        AdSlot build = builder.build();
        return build;
    }
    /**
     * Maps 3 to LOAD and 1 to PRELOAD. Any other value, for example -1, stays UNKNOWN. The two
     * checks are independent, but no value can match both.
     */
    private static TTAdLoadType toLoadType(int loadType){
        TTAdLoadType adLoadType = TTAdLoadType.UNKNOWN;
        if(loadType==(3)){
            adLoadType = TTAdLoadType.LOAD;
        }if(loadType==(1)){
            adLoadType = TTAdLoadType.PRELOAD;
        }
        return adLoadType;
    }
    /**
     * Mirrors toLoadType. Null gives null, UNKNOWN gives -1, LOAD gives 3 and PRELOAD gives 1, and
     * any other enum constant gives null. So LOAD → 3 → LOAD, and UNKNOWN → -1 → UNKNOWN.
     */
    private static Integer fromLoadType(TTAdLoadType adLoadType){
        if (adLoadType == null){
            return null;
        }
        int loadType = -1;
        if (adLoadType == TTAdLoadType.UNKNOWN) {
            loadType = -1;
        }
        else if (adLoadType == TTAdLoadType.LOAD) {
            loadType = 3;
        }
        else if(adLoadType == TTAdLoadType.PRELOAD){
            loadType = 1;
        }else {
            return null;
        }
        return loadType;
    }

    /**
     * Turns a slot function into an IMediationAdSlot by sending it one request.
     */
    public static class  MediationAdSlotProxy  {
      private Function<SparseArray<Object>,Object> slotFunction;


        public MediationAdSlotProxy(Function<SparseArray<Object>,Object> slotFunction) {
            this.slotFunction = slotFunction;
        }

        public IMediationAdSlot getMediationAdSlot(){
            SparseArray<Object> methodId = new SparseArray<>();
            // Only the method id 8260031 is set; no return-type key is added to this request.
            methodId.put(-99999987,8260031);
            Object apply = slotFunction.apply(methodId);
            // An answer that is not an IMediationAdSlot, null included, gives null, and the
            // rebuilt AdSlot then gets a null mediation slot.
            if(apply instanceof IMediationAdSlot){
                return (IMediationAdSlot) apply;
            }
            return null;
        }
    }
}
