package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The push SDK's tracker of Google Play in-app purchases (OneSignal's TrackGooglePurchase): over
 * the Play billing service bound to it (service), it reads the purchases through the service's
 * getPurchases (found by reflection once, then cached) and keeps the purchase tokens it has
 * already seen; whether the user has purchases and the known tokens are kept in store.
 */
public final class PurchaseChecker {
    /** The name of the billing service's method that lists purchases. */
    public static final String methodName = "getPurchases";
    /** Finds that method on the bound service's class. */
    public static MethodFinder finder;

    public final Object service;
    public final Object appHolder;
    public final Object store;
    public final Set knownTokens = new HashSet();
    public boolean inProgress;
    public boolean hasPurchases = true;
    public Method cachedMethod;

    public PurchaseChecker(Object service, Object appHolder, Object store) {
        this.service = service;
        this.appHolder = appHolder;
        this.store = store;
        finder = new MethodFinder(service.getClass());
    }

    /** New purchases were found: their tokens become known, and are kept in the store. */
    public void handlePurchases(ArrayList skus, ArrayList tokens) {
        knownTokens.addAll(tokens);
        hasPurchases = true;
        ((PreferenceWriter) store).putString("GTPlayerPurchases", "purchaseTokens", new org.json.JSONArray(knownTokens).toString());
    }

    /** Finds a method by name on a class (the billing service's interface). */
    public static final class MethodFinder {
        public final Class serviceClass;

        public MethodFinder(Class serviceClass) {
            this.serviceClass = serviceClass;
        }

        /** The public method of that name taking (int, String, String, String), or null. */
        public static Method findMethod(MethodFinder finder, String name) {
            for (Method method : finder.serviceClass.getMethods()) {
                Class[] parameters = method.getParameterTypes();
                if (method.getName().equals(name) && parameters.length == 4 && parameters[0] == int.class) {
                    return method;
                }
            }
            return null;
        }
    }
}
