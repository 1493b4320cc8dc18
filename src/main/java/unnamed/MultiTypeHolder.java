/*
 * One class serving many unrelated roles: each constructor fixes type and payload, and each
 * interface method casts payload to the kind it needs, so a method works only on an instance built
 * for that role and a mismatched payload fails the cast. Roles include copying a stream to a file
 * with a pooled buffer, sending a one-way binder request, building offers, feeding a long into a
 * message digest, validating billing product lists and relaying an external offer result. toString
 * switches on type to describe the offer and class loader roles.
 */
package unnamed;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.billingclient.api.ProxyBillingActivityV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MultiTypeHolder implements DigestUpdater, FileEncoder, ModelLoaderFactory, OfferBuilder, ComponentLoader, TaskSource, ItemProvider, ProductQuery, RemoteBiConsumer, ResultCallback, Observer, ValueProvider2 {
    public final int type;
    /**
     * Its kind depends on the role: buffer pool, service request, OfferSpec, Location, ByteBuffer,
     * Resources, product list and others; setProducts replaces it after construction.
     */
    public Object payload;

    @Override
    public boolean encode(Object obj, File file, Options options) {
        BufferPool bufferPool = (BufferPool) payload;
        // A 64 KiB buffer is borrowed from the pool and handed back in the outer finally on every
        // path, including failure.
        byte[] buffer = (byte[]) bufferPool.acquire(65536, byte[].class);
        try {
            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                while (true) {
                    int read = ((InputStream) obj).read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.close();
                return true;
            } catch (IOException e) {
                if (Log.isLoggable("StreamEncoder", 3)) {
                    Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
                }
                return false;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException unused) {
                    }
                }
            }
        } finally {
            bufferPool.release(buffer);
        }
    }

    @Override
    public void accept(Object obj, Object obj2) throws RemoteException {
        Sender sender = (Sender) obj2;
        BinderProxyBase proxy = (RemoteServiceProxy) ((ServiceClient) obj).getService();
        ServiceRequest request = (ServiceRequest) this.payload;
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(proxy.descriptor);
        int flag = ParcelUtils.flag;
        // marks the following parcelable as present
        parcel.writeInt(1);
        request.writeToParcel(parcel, 0);
        try {
            // The last argument 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed; the parcel
            // is recycled even if transact throws, and sender.send(null) runs only after transact
            // returns.
            proxy.remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
        sender.send(null);
    }

    public MultiTypeHolder(LocationProvider locationProvider, Location location) {
        this.type = 18;
        this.payload = location;
    }

    public MultiTypeHolder(OfferSource offerSource, String cartServiceName) {
        this.type = 7;
        // Offer role: the payload is a mutable OfferSpec of kind OfferKind.COUNTER; setSkuId and
        // setSubscriptionId fill it in place and return this for chaining, and build delegates to
        // createOffer.
        this.payload = new OfferSpec(cartServiceName, OfferKind.COUNTER, 1, offerSource);
    }

    @Override
    public Offer build() {
        return createOffer();
    }

    @Override
    public OfferBuilder setSkuId(String str) {
        ((OfferSpec) this.payload).skuId = str;
        return this;
    }

    @Override
    public OfferBuilder setSubscriptionId(String str) {
        ((OfferSpec) this.payload).subscriptionId = str;
        return this;
    }

    /**
     * The index is ignored; the same spring spec is returned for every position.
     */
    @Override
    public SpringAnimationSpec get(int i) {
        return (SpringAnimationSpec) payload;
    }

    @Override
    public void onResult(LocationController.UpdateListener listener) {
        Location location = (Location) this.payload;
        OneSignalLogger.logWithThrowable(LogLevel.DEBUG, "GMSLocationController onLocationChanged: " + location, null);
        LocationController.dispatchLocation(listener.owner, location);
    }

    public MultiTypeHolder() {
        this.type = 13;
        // Eight bytes hold exactly one long; this buffer is reused by updateDigest.
        this.payload = ByteBuffer.allocate(8);
    }

    @Override
    public DataFetcher createLoader(ChannelHolder channelHolder) {
        return new AssetDescriptorLoader((Resources) this.payload, channelHolder.getLoader(Uri.class, AssetFileDescriptor.class));
    }

    @Override
    public void updateDigest(byte[] bytes, Object obj, MessageDigest messageDigest) {
        Long l = (Long) obj;
        messageDigest.update(bytes);
        // The shared buffer is locked and rewound before each putLong, so concurrent calls cannot
        // interleave writes; the long goes in big-endian, e.g. 1 adds bytes 00 00 00 00 00 00 00
        // 01 after the caller's bytes.
        synchronized ((ByteBuffer) this.payload) {
            ((Buffer) this.payload).position(0);
            messageDigest.update(((ByteBuffer) this.payload).putLong(l.longValue()).array());
        }
    }

    /**
     * Rejects null or empty lists and lists mixing product types, ignoring play_pass_subs entries;
     * e.g. subs plus play_pass_subs passes, while subs plus inapp is reported through
     * Preconditions.argumentError. An accepted list is stored as an immutable copy.
     */
    public void setProducts(List list) {
        if (list != null && !list.isEmpty()) {
            HashSet hashSet = new HashSet();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ProductRequest product = (ProductRequest) it.next();
                if (!"play_pass_subs".equals(product.productType)) {
                    hashSet.add(product.productType);
                }
            }
            if (hashSet.size() <= 1) {
                this.payload = ImmutableListBase.copyOf(list);
                return;
            }
            Preconditions.argumentError("All products should be of the same product type.");
            return;
        }
        Preconditions.argumentError("Product list cannot be empty.");
    }

    public MultiTypeHolder(int i, Object obj) {
        this.type = i;
        this.payload = obj;
    }

    public MultiTypeHolder(float f, float f2) {
        this.type = 12;
        // Spring role: the spec takes both floats plus a fixed third value of 0.01f.
        this.payload = new SpringAnimationSpec(f, f2, 0.01f);
    }

    public MultiTypeHolder(int i) {
        this.type = i;
    }

    @Override
    public void onActivityResult(Object obj) {
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.payload;
        ActivityResult result = (ActivityResult) obj;
        Intent data = result.data;
        Bundle extras = data == null ? null : data.getExtras();
        int resultCode = result.resultCode;
        // Any result code other than RESULT_OK (-1) adds internal error details to the extras,
        // creating a bundle if the intent carried none.
        if (resultCode != -1) {
            if (extras == null) {
                extras = new Bundle();
            }
            BillingLogger.warn("ProxyBillingActivityV2", "External offer flow finished with resultCode: " + resultCode);
            extras.putInt("INTERNAL_LOG_ERROR_REASON", 134);
            extras.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "External offer flow finished with error resultCode: " + resultCode);
        }
        // The receiver gets the billing response code read from the intent, not the activity
        // result code; the proxy activity is finished in every case, even when there is no
        // receiver.
        int responseCode = BillingLogger.resultFromIntent(data, "ProxyBillingActivityV2").responseCode;
        ResultReceiver resultReceiver = proxyBillingActivityV2.s;
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, extras);
        } else {
            BillingLogger.warn("ProxyBillingActivityV2", "External offer flow result receiver is null");
        }
        if (responseCode != 0) {
            BillingLogger.warn("ProxyBillingActivityV2", "External offer flow finished with billing responseCode: " + responseCode);
        }
        proxyBillingActivityV2.finish();
    }

    @Override
    public Object getValue() {
        return ((RuntimeBuilder) payload).value;
    }

    @Override
    public String toString() {
        // Only types 7 and 8 get a custom description; type 8 prints the ClassLoader payload.
        switch (this.type) {
            case 7:
                return ((OfferSpec) this.payload).describe(getClass().getSimpleName());
            case 8:
                StringBuilder sb = new StringBuilder("ServiceLoaderComponentLoader{classLoader=");
                sb.append((ClassLoader) this.payload);
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public CounterOffer createOffer() {
        return (CounterOffer) ((OfferSpec) this.payload).create(new Failures(29));
    }
}
