package unnamed;

import android.os.IInterface;

/**
 * The Health Connect data service as the client sees it over binder
 * ("androidx.health.platform.client.service.IHealthDataService"): the local stub
 * ({@link BinderStubBase}) or the proxy to a remote one ({@link HealthDataServiceProxy}).
 */
public interface HealthDataService extends IInterface {
}
