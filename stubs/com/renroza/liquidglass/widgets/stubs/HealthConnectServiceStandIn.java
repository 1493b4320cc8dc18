package com.renroza.liquidglass.widgets.stubs;

import android.content.Context;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.aidl.HealthConnectExceptionParcel;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.aidl.IReadRecordsResponseCallback;
import android.health.connect.aidl.ReadRecordsRequestParcel;
import android.health.connect.aidl.ReadRecordsResponseParcel;
import android.health.connect.aidl.RecordsParcel;
import android.health.connect.datatypes.RecordTypeIdentifier;
import android.health.connect.internal.datatypes.HeartRateRecordInternal;
import android.health.connect.internal.datatypes.RecordInternal;
import android.os.IInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Health Connect, the platform service ("healthconnect") that Android 14 and newer
 * provide and Robolectric lacks. It holds the heart-rate records written to it and answers the
 * reads of the framework's {@link HealthConnectManager} from them (record type, time range,
 * writing apps, order and page size as asked), so that the real androidx Health Connect client, HealthData and
 * HealthSyncWorker run unchanged on top of it. Any other request fails as a service without
 * that kind of data does (ERROR_UNSUPPORTED_OPERATION); calls without a callback get empty
 * answers. A test makes it the system service, e.g. with Robolectric's
 * {@code shadowOf(application).setSystemService(Context.HEALTHCONNECT_SERVICE, standIn.manager(application))}.
 */
public final class HealthConnectServiceStandIn implements InvocationHandler {

    private final List<HeartRateRecordInternal> heartRates = new ArrayList<>();

    /** Stores one heart-rate sample of {@code bpm} taken at {@code time}, written by {@code origin}. */
    public synchronized void addHeartRate(Instant time, int bpm, String origin) {
        long at = time.toEpochMilli();
        HeartRateRecordInternal record = new HeartRateRecordInternal();
        record.setUuid(UUID.randomUUID());
        record.setPackageName(origin);
        record.setLastModifiedTime(at);
        record.setStartTime(at);
        record.setEndTime(at + 1);
        record.setStartZoneOffset(0);
        record.setEndZoneOffset(0);
        record.setSamples(Collections.singleton(new HeartRateRecordInternal.HeartRateSample(bpm, at)));
        heartRates.add(record);
    }

    /** The framework's manager for this service, as {@code getSystemService} hands it out. */
    public HealthConnectManager manager(Context context) {
        IHealthConnectService service = (IHealthConnectService) Proxy.newProxyInstance(
                IHealthConnectService.class.getClassLoader(), new Class<?>[]{IHealthConnectService.class}, this);
        try {
            Constructor<HealthConnectManager> c =
                    HealthConnectManager.class.getDeclaredConstructor(Context.class, IHealthConnectService.class);
            c.setAccessible(true);
            return c.newInstance(context, service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("HealthConnectManager cannot be made here", e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("readRecords") && args[2] instanceof IReadRecordsResponseCallback) {
            ((IReadRecordsResponseCallback) args[2]).onResult(read((ReadRecordsRequestParcel) args[1]));
            return null;
        }
        if (args != null && args.length > 0 && args[args.length - 1] instanceof IInterface) {
            // Every other request answers through its callback: refused.
            Object callback = args[args.length - 1];
            Method onError = callback.getClass().getMethod("onError", HealthConnectExceptionParcel.class);
            onError.invoke(callback, new HealthConnectExceptionParcel(
                    new HealthConnectException(HealthConnectException.ERROR_UNSUPPORTED_OPERATION)));
            return null;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == List.class) return new ArrayList<>();
        return null;
    }

    private synchronized ReadRecordsResponseParcel read(ReadRecordsRequestParcel request) {
        List<RecordInternal<?>> found = new ArrayList<>();
        if (request.getRecordType() == RecordTypeIdentifier.RECORD_TYPE_HEART_RATE) {
            // In start-time order as asked (oldest first unless descending), then the page.
            List<HeartRateRecordInternal> ordered = new ArrayList<>(heartRates);
            ordered.sort(Comparator.comparingLong(HeartRateRecordInternal::getStartTimeInMillis));
            if (!request.isAscending()) Collections.reverse(ordered);
            for (HeartRateRecordInternal r : ordered) {
                List<String> origins = request.getPackageFilters();
                if (r.getStartTimeInMillis() >= request.getStartTime() && r.getStartTimeInMillis() < request.getEndTime()
                        && (origins == null || origins.isEmpty() || origins.contains(r.getPackageName()))
                        && found.size() < request.getPageSize()) {
                    found.add(r);
                }
            }
        }
        // -1: no further page.
        return new ReadRecordsResponseParcel(new RecordsParcel(found), -1);
    }
}
