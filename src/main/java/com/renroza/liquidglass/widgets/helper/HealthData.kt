package com.renroza.liquidglass.widgets.helper

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking

/**
 * Reads heart rate, sleep, steps, calories and distance from Health Connect and caches them in
 * shared preferences, so the widgets can render from the cache without a Health Connect call.
 *
 * Every failure is swallowed and logged: a widget renders whatever is known rather than nothing.
 */
object HealthData {

    /**
     * 600_000 ms is ten minutes. Health Connect must keep reporting an empty grant set this long
     * before refresh drops the cached numbers.
     */
    private const val CONFIRM_REVOKED_MS = 600_000L
    private const val KEY_ACTIVE_KCAL = "active_kcal"
    private const val KEY_BPM = "bpm"
    private const val KEY_BPM_AT = "bpm_at"
    private const val KEY_DEEP_MIN = "deep_min"
    private const val KEY_EVER_READ = "ever_read"
    private const val KEY_HAS_HEART = "has_heart"
    private const val KEY_HAS_SLEEP = "has_sleep"
    private const val KEY_HAS_STEPS = "has_steps"
    private const val KEY_METRES = "metres"
    private const val KEY_ORIGIN = "origin_pkg"
    private const val KEY_PROBED_AT = "probed_at"
    private const val KEY_READ_AT = "read_at"
    private const val KEY_REVOKED_SINCE = "revoked_since"
    private const val KEY_SLEEP_END = "sleep_end"
    private const val KEY_SLEEP_MIN = "sleep_min"
    private const val KEY_STEPS = "steps"
    private const val KEY_STEP_SOURCE = "step_source"
    private const val KEY_TODAY = "today_epoch_day"
    private const val KEY_TOTAL_KCAL = "total_kcal"
    const val NONE = -1
    private const val PREFS = "glass_health_data"
    private const val PROBE_EVERY_MS = 3_600_000L
    private const val TAG = "HealthData"

    /** Keys stored per day through [putToday]. */
    private val TODAY_KEYS = listOf(KEY_STEPS, KEY_ACTIVE_KCAL, KEY_TOTAL_KCAL, KEY_METRES)

    // ── Permissions ──────────────────────────────────────────────────────────

    const val PERM_HEART_RATE = "android.permission.health.READ_HEART_RATE"
    const val PERM_SLEEP = "android.permission.health.READ_SLEEP"
    const val PERM_STEPS = "android.permission.health.READ_STEPS"
    const val PERM_ACTIVE_KCAL = "android.permission.health.READ_ACTIVE_CALORIES_BURNED"
    const val PERM_TOTAL_KCAL = "android.permission.health.READ_TOTAL_CALORIES_BURNED"
    const val PERM_DISTANCE = "android.permission.health.READ_DISTANCE"
    const val PERM_BACKGROUND = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"

    /** The read permissions that count as "some health access". [PERM_BACKGROUND] is not among them. */
    @JvmStatic
    fun readPermissions(): Set<String> =
        setOf(PERM_HEART_RATE, PERM_SLEEP, PERM_STEPS, PERM_ACTIVE_KCAL, PERM_TOTAL_KCAL)

    /** [readPermissions] plus background reading. */
    @JvmStatic
    fun allPermissions(): Set<String> = readPermissions() + PERM_BACKGROUND

    @JvmStatic
    fun availability(context: Context): Int =
        try {
            // The provider package is named explicitly. Any throw is reported as SDK_UNAVAILABLE,
            // so callers never see an exception.
            HealthConnectClient.getSdkStatus(context, "com.google.android.apps.healthdata")
        } catch (t: Throwable) {
            HealthConnectClient.SDK_UNAVAILABLE
        }

    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        availability(context) == HealthConnectClient.SDK_AVAILABLE

    @JvmStatic
    fun needsProviderUpdate(context: Context): Boolean =
        availability(context) == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED

    /** A client when Health Connect is available, else null. */
    private fun client(context: Context): HealthConnectClient? = try {
        // Any failure while creating the client is logged and yields null, which refresh handles
        // like an unavailable provider.
        if (isAvailable(context)) HealthConnectClient.getOrCreate(context) else null
    } catch (t: Throwable) {
        Log.w(TAG, "Health Connect client unavailable", t)
        null
    }

    // ── What the CACHE holds — instantaneous, no Health Connect call ─────────

    /** Latest heart rate, or -1. Stale past a day. */
    @JvmStatic
    fun bpm(context: Context): Int {
        val v = p(context).getInt(KEY_BPM, NONE)
        // Zero and negative readings count as unknown.
        if (v <= 0) return NONE
        val at = p(context).getLong(KEY_BPM_AT, 0L)
        // 86_400_000 ms is 24 hours. A value stored without a timestamp (at == 0) is never treated
        // as stale.
        return if (at > 0 && System.currentTimeMillis() - at > 86_400_000L) NONE else v
    }

    /** Deep sleep of the reported night, or -1 when the session carried no stage breakdown. */
    @JvmStatic
    fun deepSleepMinutes(context: Context): Int =
        if (sleepMinutes(context) == NONE) NONE else p(context).getInt(KEY_DEEP_MIN, NONE).takeIf { it >= 0 } ?: NONE

    /** Minutes since the heart rate was taken, or -1 when it never was. */
    @JvmStatic
    fun bpmAgeMinutes(context: Context): Long {
        val at = p(context).getLong(KEY_BPM_AT, 0L)
        // Integer division rounds down, so 150_000 ms reads as 2 minutes.
        return if (at <= 0L) NONE.toLong() else (System.currentTimeMillis() - at) / 60_000L
    }

    /** Slept minutes of the most recent night, or -1. Stale past two days. */
    @JvmStatic
    fun sleepMinutes(context: Context): Int {
        val v = p(context).getInt(KEY_SLEEP_MIN, NONE)
        if (v <= 0) return NONE
        val endedAt = p(context).getLong(KEY_SLEEP_END, 0L)
        // 172_800_000 ms is 48 hours, counted from the end of the session rather than when it was
        // read.
        return if (endedAt > 0 && System.currentTimeMillis() - endedAt > 172_800_000L) NONE else v
    }

    /** Steps recorded today, or -1. A value stored on another day reads as unknown. */
    @JvmStatic
    fun steps(context: Context): Int = todayValue(context, KEY_STEPS, NONE)

    /** Whether the step count should come from Health Connect. */
    @JvmStatic
    fun stepsFromHealthConnect(context: Context): Boolean =
        p(context).getBoolean(KEY_STEP_SOURCE, true)

    @JvmStatic
    fun setStepsFromHealthConnect(context: Context, fromHealthConnect: Boolean) {
        // Defaults to true until this is first called.
        p(context).edit().putBoolean(KEY_STEP_SOURCE, fromHealthConnect).apply()
    }

    /** Whether Health Connect held any records of the kind at the last refresh. */
    @JvmStatic
    fun storeHasSteps(context: Context): Boolean = p(context).getBoolean(KEY_HAS_STEPS, false)
    @JvmStatic
    fun storeHasSleep(context: Context): Boolean = p(context).getBoolean(KEY_HAS_SLEEP, false)
    @JvmStatic
    fun storeHasHeartRate(context: Context): Boolean = p(context).getBoolean(KEY_HAS_HEART, false)

    /** Total kilocalories burned since midnight, or -1. */
    @JvmStatic
    fun totalKcal(context: Context): Int =
        todayValue(context, KEY_TOTAL_KCAL, NONE)

    /** Active kilocalories burned since midnight, or -1. */
    @JvmStatic
    fun activeKcal(context: Context): Int = todayValue(context, KEY_ACTIVE_KCAL, NONE)

    /** Metres walked since midnight, or -1. */
    @JvmStatic
    fun metres(context: Context): Int =
        todayValue(context, KEY_METRES, NONE)

    /** Status label for the heart rate. */
    @JvmStatic
    fun bpmStatus(context: Context): String {
        val v = bpm(context)
        if (v == NONE) return "No data"
        return when {
            // Boundaries: 59 is Resting, 60–100 Normal, 101–140 Elevated, 141 and up High.
            v < 60 -> "Resting"
            v <= 100 -> "Normal"
            v <= 140 -> "Elevated"
            else -> "High"
        }
    }

    @JvmStatic
    fun bpmText(context: Context): String {
        val v = bpm(context)
        return if (v == NONE) "-- BPM" else "$v BPM"
    }

    /** BPM mapped onto a working-zone range for the ring (40–180 → 0–100%). */
    @JvmStatic
    fun bpmProgress(context: Context): Int {
        val v = bpm(context)
        if (v == NONE) return 0
        // Example: 40 bpm → 0, 110 → 50, 180 → 100. Below 40 clamps to 0 and above 180 clamps to
        // 100.
        return ((v - 40f) / 140f * 100).toInt().coerceIn(0, 100)
    }

    @JvmStatic
    fun sleepText(context: Context): String = durationText(sleepMinutes(context))

    @JvmStatic
    fun deepSleepText(context: Context): String = durationText(deepSleepMinutes(context))

    /**
     * The m <= 0 test covers NONE too, so zero minutes also show "--".
     */
    private fun durationText(m: Int): String =
        if (m == NONE || m <= 0) "--" else "${m / 60}h ${m % 60}m"

    /** 8 hours of sleep fill the ring; with stage data, 90 deep minutes weigh in for a quarter. */
    @JvmStatic
    fun sleepProgress(context: Context): Int {
        val m = sleepMinutes(context)
        if (m == NONE) return 0
        // Example: 420 min with 60 deep gives 0.875 × 0.75 + 0.667 × 0.25 ≈ 0.82, so 82%. Without
        // stages, 420 min gives 87%.
        val duration = (m / 480f).coerceAtMost(1f)
        val deep = deepSleepMinutes(context)
        if (deep == NONE || m <= 0) return (duration * 100).toInt().coerceIn(0, 100)
        val deepRatio = (deep / 90f).coerceAtMost(1f)
        return ((duration * 0.75f + deepRatio * 0.25f) * 100).toInt().coerceIn(0, 100)
    }

    @JvmStatic
    fun stepsText(context: Context): String =
        steps(context).takeIf { it != NONE }?.toString() ?: "--"

    /** Today's Health Connect step count when that source is chosen and known, [local] otherwise. */
    @JvmStatic
    fun preferredSteps(context: Context, local: Int): Int {
        if (!stepsFromHealthConnect(context)) return local
        // A known step count of 0 is returned as 0. Only NONE falls back to [local].
        return steps(context).takeIf { it != NONE } ?: local
    }

    /** Whether any value was ever read, and when the last read was attempted. */
    @JvmStatic
    fun everRead(context: Context): Boolean = p(context).getBoolean(KEY_EVER_READ, false)
    @JvmStatic
    fun lastReadAt(context: Context): Long = p(context).getLong(KEY_READ_AT, 0L)

    /** Whether the step sensor permission was requested at least once. */
    @JvmStatic
    fun stepSensorPermissionAsked(context: Context): Boolean =
        p(context).getBoolean("step_sensor_asked", false)

    @JvmStatic
    fun noteStepSensorPermissionAsked(context: Context) {
        // Nothing here sets this back to false.
        p(context).edit().putBoolean("step_sensor_asked", true).apply()
    }

    /** The app that wrote the step data when it can be launched, else the first launchable known
     *  health app, else null. */
    @JvmStatic
    fun healthAppPackage(context: Context): String? {
        val pm = context.packageManager
        val recorded = p(context).getString(KEY_ORIGIN, null)
        if (healthAppPackageInstalled(pm, recorded)) return recorded
        for (candidate in listOf(
            "com.fitbit.FitbitMobile",
            "com.google.android.apps.fitness",
            "com.sec.android.app.shealth",
            "com.google.android.apps.healthdata",
        )) {
            if (healthAppPackageInstalled(pm, candidate)) return candidate
        }
        return null
    }

    /**
     * A lookup that throws counts as not installed.
     */
    private fun healthAppPackageInstalled(pm: PackageManager, pkg: String?): Boolean =
        if (pkg.isNullOrEmpty()) false
        else runCatching { pm.getLaunchIntentForPackage(pkg) != null }.getOrDefault(false)

    /** A launch intent for [healthAppPackage], or null when there is none. */
    @JvmStatic
    fun openHealthAppIntent(context: Context): Intent? {
        val pkg = healthAppPackage(context) ?: return null
        return runCatching {
            context.packageManager.getLaunchIntentForPackage(pkg)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.getOrNull()
    }

    /** "Open <app label>" for [healthAppPackage], or null when there is none. */
    @JvmStatic
    fun openHealthAppLabel(context: Context): String? {
        val pkg = healthAppPackage(context) ?: return null
        return runCatching {
            val pm = context.packageManager
            "Open " + pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        }.getOrDefault("Open health app")
    }

    /** Readable name of a data origin package for the diagnostic log. */
    private fun originLabel(pkg: String?): String = when {
        pkg == null -> "(nothing read yet)"
        // Records from Health Connect's own step counting carry an origin with this prefix.
        pkg.startsWith("com.android.healthconnect.phone.") ->
            "THIS PHONE (Health Connect's own pedometer, not an app)"
        pkg == "android" -> "THIS PHONE (built-in)"
        else -> pkg
    }

    /** How many of the declared health permissions the package manager reports as granted. */
    @Suppress("DEPRECATION")
    private fun packageGrantState(context: Context): String = runCatching {
        val info = context.packageManager.getPackageInfo(
            context.packageName, PackageManager.GET_PERMISSIONS
        )
        // requestedPermissionsFlags is parallel to requestedPermissions, so one index addresses
        // both arrays.
        val names = info.requestedPermissions ?: return@runCatching "package manager: nothing declared"
        val flags = info.requestedPermissionsFlags ?: return@runCatching "package manager: nothing declared"
        val health = names.indices.filter { names[it].startsWith("android.permission.health.") }
        "package manager: ${health.count { flags[it] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0 }}" +
            "/${health.size} health permissions granted"
    }.getOrElse { "package manager: unavailable (${it.javaClass.simpleName})" }

    // ── Queries ──────────────────────────────────────────────────────────────

    /** Whether any record of [type] exists in the last 30 days; false when the read fails. */
    private suspend fun <T : Record> hasAny(client: HealthConnectClient, type: KClass<T>): Boolean {
        val end = Instant.now()
        return try {
            client.readRecords(
                ReadRecordsRequest(type, TimeRangeFilter.between(end.minus(Duration.ofDays(30)), end), pageSize = 1)
            ).records.isNotEmpty()
        } catch (t: Throwable) {
            Log.w(TAG, "probe failed for ${type.simpleName}", t)
            false
        }
    }

    /** Whether Health Connect is available and grants step reading; false on any failure. */
    @JvmStatic
    fun canReadStepsBlocking(context: Context): Boolean = try {
        runBlocking {
            // runBlocking holds the calling thread until the permission read returns.
            if (!isAvailable(context)) false else PERM_STEPS in granted(context)
        }
    } catch (t: Throwable) {
        false
    }

    /** Blocking form of [hasAnyReadPermission]; false on any failure. */
    @JvmStatic
    fun hasAnyReadPermissionBlocking(context: Context): Boolean = try {
        runBlocking { hasAnyReadPermission(context) }
    } catch (t: Throwable) {
        false
    }

    /** Whether every one of [readPermissions] is granted; false on any failure. Blocks the caller. */
    @JvmStatic
    fun allRequiredGranted(context: Context): Boolean = try {
        runBlocking { granted(context).containsAll(readPermissions()) }
    } catch (t: Throwable) {
        false
    }

    /** Whether any of [readPermissions] is currently granted. */
    suspend fun hasAnyReadPermission(context: Context): Boolean =
        granted(context).any { it in readPermissions() }

    /** Permissions Health Connect currently grants; empty when they could not be read. */
    suspend fun granted(context: Context): Set<String> = grantedOrNull(context).orEmpty()

    /** Permissions Health Connect currently grants, or null when they could not be read. */
    suspend fun grantedOrNull(context: Context): Set<String>? = try {
        // A null client gives null here, so an unavailable provider reads as "unknown", not as
        // "nothing granted".
        client(context)?.permissionController?.getGrantedPermissions()
    } catch (t: Throwable) {
        Log.w(TAG, "granted() failed", t)
        null
    }

    // ── Refresh ──────────────────────────────────────────────────────────────

    private fun refreshMarkAttempt(context: Context) {
        // read_at records attempts as well as successful reads, so lastReadAt moves even when
        // nothing was read.
        p(context).edit().putLong(KEY_READ_AT, System.currentTimeMillis()).apply()
    }

    /**
     * Re-reads every permitted value from Health Connect and caches it. Returns true when something
     * was read and the cached values changed.
     */
    suspend fun refresh(context: Context): Boolean {
        val client = client(context)
        if (client == null) {
            refreshMarkAttempt(context)
            return false
        }

        val granted = grantedOrNull(context)
        if (granted == null) {
            // Unknown permissions are not revoked ones: keep the cache.
            Log.w(TAG, "HEALTH read: could not read permissions; leaving the cache alone")
            refreshMarkAttempt(context)
            return false
        }
        if (granted.isEmpty()) {
            // An empty grant set clears the cache only once it has lasted CONFIRM_REVOKED_MS.
            val sinceRaw = prefs0(context).getLong(KEY_REVOKED_SINCE, 0L)
            val now = System.currentTimeMillis()
            // A zero stamp means no empty read is pending. This edit stamps it together with
            // read_at in one apply.
            if (sinceRaw == 0L) {
                // The first empty read does NOT clear anything.
                Log.w(TAG, "HEALTH read: Health Connect reports no granted permissions; " +
                    packageGrantState(context) + " — keeping the cache, will confirm")
                prefs0(context).edit()
                    .putLong(KEY_REVOKED_SINCE, now)
                    .putLong(KEY_READ_AT, now)
                    .apply()
                return false
            }
            // Example: the first empty read at t only stamps revoked_since. A read at t+4 min
            // keeps the cache, and one at t+12 min clears it. The has_* flags, the origin and
            // ever_read survive the clearing.
            val elapsed = now - sinceRaw
            if (elapsed < CONFIRM_REVOKED_MS) {
                refreshMarkAttempt(context)
                return false
            }
            Log.i(TAG, "HEALTH read: still nothing granted after ${elapsed / 60_000} min — clearing the cached numbers")
            val d = p(context).edit()
            for (k in TODAY_KEYS) d.clearToday(k)
            d.remove(KEY_BPM)
                .remove(KEY_BPM_AT)
                .remove(KEY_SLEEP_MIN)
                .remove(KEY_DEEP_MIN)
                .remove(KEY_SLEEP_END)
                .putLong(KEY_READ_AT, now)
                .apply()
            return false
        }
        // A non-empty grant set resets the confirmation timer, so a later empty read has to last
        // the full ten minutes again before anything is cleared.
        if (prefs0(context).getLong(KEY_REVOKED_SINCE, 0L) != 0L) {
            prefs0(context).edit().remove(KEY_REVOKED_SINCE).apply()
        }

        val stamp = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val p = stamp.edit()
        var changed = false

        // The diagnostic probes run at most once an hour, and only while no heart rate is stored.
        val sawHeart = stamp.getLong(KEY_PROBED_AT, 0L)
        // The probe runs only with heart permission, while no heart rate is flagged as present,
        // and at least PROBE_EVERY_MS after the last probe.
        val needProbe = PERM_HEART_RATE in granted && !storeHasHeartRate(context) &&
            System.currentTimeMillis() - sawHeart > PROBE_EVERY_MS

        if (needProbe) {
            // The probe time goes into the same editor and lands only at the apply() below,
            // together with the values.
            p.putLong(KEY_PROBED_AT, System.currentTimeMillis())
        }
        if (PERM_HEART_RATE in granted) {
            if (needProbe) {
                Log.i(TAG, "HEART probe: ${heartProbe(client)}")
                Log.i(TAG, "SOURCE probe: ${sourceProbe(client)}")
                Log.i(TAG, "WHO WRITES: ${whoWrites(client)}")
            }

            // When no sample is found, the old bpm stays stored and bpm() hides it once it is a
            // day old. has_heart then only reports whether any heart record exists in the last 30
            // days.
            latestHeartRate(client)?.let {
                p.putInt(KEY_BPM, it.first).putLong(KEY_BPM_AT, it.second.toEpochMilli()).putBoolean(KEY_HAS_HEART, true)
                changed = true
            } ?: p.putBoolean(KEY_HAS_HEART, hasAny(client, HeartRateRecord::class))
        }

        if (PERM_SLEEP in granted) {
            lastNight(client)?.let {
                p.putInt(KEY_SLEEP_MIN, it.totalMinutes)
                    .putInt(KEY_DEEP_MIN, it.deepMinutes)
                    .putLong(KEY_SLEEP_END, it.endedAt.toEpochMilli())
                    .putBoolean(KEY_HAS_SLEEP, true)
                changed = true
            } ?: p.putBoolean(KEY_HAS_SLEEP, hasAny(client, SleepSessionRecord::class))
        }

        // Without step permission, today's steps and their day stamp are removed. has_steps and
        // the origin are left as they were.
        if (PERM_STEPS !in granted) {
            p.clearToday(KEY_STEPS)
        } else {
            // Remember which app wrote the steps.
            originOf(client, StepsRecord::class)?.let { p.putString(KEY_ORIGIN, it) }
            // The origin is taken from the first step record of the last 7 days and only
            // overwritten when one is found.
            todaySteps(client)?.let { p.putToday(KEY_STEPS, it); p.putBoolean(KEY_HAS_STEPS, true); changed = true }
                ?: p.putBoolean(KEY_HAS_STEPS, hasAny(client, StepsRecord::class))
        }

        if (PERM_ACTIVE_KCAL !in granted) {
            p.clearToday(KEY_ACTIVE_KCAL)
        } else todayTotal(client, ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL)
            ?.let { p.putToday(KEY_ACTIVE_KCAL, it.inKilocalories.toInt()); changed = true }

        // Unlike active calories, the cached total is not cleared when this permission is missing.
        // todayValue still hides it from the next day on.
        if (PERM_TOTAL_KCAL in granted) {
            todayTotal(client, TotalCaloriesBurnedRecord.ENERGY_TOTAL)
                ?.let {
                    p.putToday(KEY_TOTAL_KCAL, it.inKilocalories.toInt())
                    changed = true
                }

            // Which app wrote the total burn, logged alongside the other probes.
            if (needProbe) {
                originOf(client, TotalCaloriesBurnedRecord::class)
                    .let { Log.i(TAG, "KCAL written by: ${it ?: "(none)"}") }
            }
        }

        // PERM_DISTANCE is not in readPermissions, so it is only present when it was granted on
        // its own.
        if (PERM_DISTANCE !in granted) p.clearToday(KEY_METRES)
        else todayLength(client)?.let { p.putToday(KEY_METRES, it.inMeters.toInt()); changed = true }

        p.putLong(KEY_READ_AT, System.currentTimeMillis())
        // Measured BEFORE the writes land — comparing afterwards compares the cache with itself.
        val before = valueSignature(context)
        // ever_read becomes true only once some value was actually read. Refreshes that read
        // nothing never set it back to false.
        if (changed) p.putBoolean(KEY_EVER_READ, true)
        // apply() updates the in-memory preferences at once, so the log line below and the second
        // valueSignature already see the new values.
        p.apply()
        Log.i(
            TAG,
            "HEALTH read: ${bpmText(context)} / ${bpmStatus(context)} / ${bpmProgress(context)}%" +
                "   sleep ${sleepText(context)} (deep ${deepSleepText(context)}, ${sleepProgress(context)}%)" +
                "   steps ${stepsText(context)}" +
                "   granted=${granted.size}" +
                "   store has: heart=${storeHasHeartRate(context)} sleep=${storeHasSleep(context)} steps=${storeHasSteps(context)}" +
                "   kcal active=${activeKcal(context)} total=${totalKcal(context)}   metres=${metres(context)}" +
                "   written by: ${originLabel(prefs0(context).getString(KEY_ORIGIN, null))}"
        )

        // A read only counts as a change when the cached values actually moved.
        val same = valueSignature(context) == before
        if (changed && same) {
            Log.i(TAG, "HEALTH read: nothing changed")
        }
        // Example: steps read again as 1234 when 1234 was cached sets changed but leaves the
        // signature equal, so the result is false.
        return changed && !same
    }

    /** The cached values joined into one string, for comparing before and after a refresh. */
    private fun valueSignature(context: Context): String {
        // Only the raw numbers go in. Timestamps and _day stamps are left out, so storing the same
        // counts on a new day compares as unchanged.
        val prefs = p(context)
        return listOf(
            prefs.getInt(KEY_BPM, NONE),
            prefs.getInt(KEY_SLEEP_MIN, NONE),
            prefs.getInt(KEY_DEEP_MIN, NONE),
            prefs.getInt(KEY_STEPS, NONE),
            prefs.getInt(KEY_ACTIVE_KCAL, NONE),
            prefs.getInt(KEY_TOTAL_KCAL, NONE),
            prefs.getInt(KEY_METRES, NONE),
        ).joinToString(",")
    }

    // ── Aggregations (no permission prompt) ──────────────────────────────────

    /** The newest heart rate sample of the last 24 hours with its time, or null. */
    private suspend fun latestHeartRate(client: HealthConnectClient): Pair<Int, Instant>? = try {
        val end = Instant.now()
        val records = client.readRecords(
            ReadRecordsRequest(
                HeartRateRecord::class,
                TimeRangeFilter.between(end.minus(Duration.ofHours(24)), end),
                ascendingOrder = false,
                pageSize = 32
            )
        ).records
        var latest: Instant? = null
        var bpm = 0
        for (rec in records) {
            for (sample in rec.samples) {
                // Only a strictly later sample replaces the current one, so on equal times the
                // first one seen wins. Only the first page of up to 32 newest records is examined.
                if (latest != null && !sample.time.isAfter(latest)) continue
                latest = sample.time
                bpm = sample.beatsPerMinute.toInt()
            }
        }
        // A newest sample of 0 bpm yields null, the same as no sample.
        if (latest != null && bpm > 0) bpm to latest else null
    } catch (t: Throwable) {
        Log.w(TAG, "heart rate read failed", t)
        null
    }

    /** Steps since local midnight: the aggregate, else the sum of today's records, else null. */
    private suspend fun todaySteps(client: HealthConnectClient): Int? {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone).atStartOfDay()
        try {
            val total = client.aggregate(
                AggregateRequest(
                    setOf(StepsRecord.COUNT_TOTAL),
                    TimeRangeFilter.between(today, LocalDateTime.now(zone))
                )
            )[StepsRecord.COUNT_TOTAL]?.toInt()
            // A null aggregate falls through to summing today's records, the same as a failed one.
            if (total != null) return total
        } catch (t: Throwable) {
            Log.w(TAG, "steps aggregate failed", t)
        }
        return try {
            val start = LocalDate.now(zone).atStartOfDay(zone).toInstant()
            val end = Instant.now()
            val records = client.readRecords(
                ReadRecordsRequest(StepsRecord::class, TimeRangeFilter.between(start, end), pageSize = 500)
            ).records
            // No records gives null rather than 0, so refresh falls back to hasAny for has_steps.
            // Only the first page of up to 500 records is summed.
            if (records.isEmpty()) null else records.sumOf { it.count }.toInt()
        } catch (t2: Throwable) { Log.w(TAG, "steps read failed", t2); null }
    }

    /** The [metric] aggregated since local midnight, or null. */
    private suspend fun todayTotal(
        client: HealthConnectClient,
        metric: AggregateMetric<Energy>
    ): Energy? = try {
        val zone = ZoneId.systemDefault()
        client.aggregate(
            AggregateRequest(
                setOf(metric),
                TimeRangeFilter.between(LocalDate.now(zone).atStartOfDay(), LocalDateTime.now(zone))
            )
        )[metric]
    } catch (t: Throwable) {
        Log.w(TAG, "energy read failed", t)
        null
    }

    /** Distance since local midnight: the aggregate, else the sum of today's records, else null. */
    private suspend fun todayLength(client: HealthConnectClient): Length? {
        val zone = ZoneId.systemDefault()
        try {
            val today = LocalDate.now(zone).atStartOfDay()
            val total = client.aggregate(
                AggregateRequest(setOf(DistanceRecord.DISTANCE_TOTAL), TimeRangeFilter.between(today, LocalDateTime.now(zone)))
            )[DistanceRecord.DISTANCE_TOTAL]
            if (total != null) return total
        } catch (t: Throwable) {
            Log.w(TAG, "distance aggregate failed", t)
        }
        return try {
            val start = LocalDate.now(zone).atStartOfDay(zone).toInstant()
            val end = Instant.now()
            val records = client.readRecords(
                ReadRecordsRequest(DistanceRecord::class, TimeRangeFilter.between(start, end), pageSize = 500)
            ).records
            // As for steps: null on no records, and only the first page of 500 is summed.
            if (records.isEmpty()) null else Length.meters(records.sumOf { it.distance.inMeters })
        } catch (t2: Throwable) { Log.w(TAG, "distance read failed", t2); null }
    }

    /**
     * A night's sleep: total minutes, deep minutes (-1 when the session has no stages) and when it
     * ended.
     */
    class Night(val totalMinutes: Int, val deepMinutes: Int, val endedAt: Instant)

    /** The most recently ended sleep session of at least an hour in the last 36 hours, or null. */
    private suspend fun lastNight(client: HealthConnectClient): Night? = try {
        val end = Instant.now()
        val sessions = client.readRecords(
            ReadRecordsRequest(
                SleepSessionRecord::class,
                TimeRangeFilter.between(end.minus(Duration.ofHours(36)), end),
                pageSize = 32
            )
        ).records
            .filter { Duration.between(it.startTime, it.endTime).toMinutes() >= 60 }

        // The most recent session, not the longest.
        val longest = sessions.maxByOrNull { it.endTime } ?: return null

        val totalMinutes = Duration.between(longest.startTime, longest.endTime).toMinutes().toInt()
        var sawStage = false
        var deep = 0
        /**
         * Any stage at all marks the session as staged. A staged session without deep stages
         * reports 0 deep minutes, not NONE.
         */
        longest.stages.forEach { stage ->
            sawStage = true
            if (stage.stage == SleepSessionRecord.STAGE_TYPE_DEEP) {
                deep += Duration.between(stage.startTime, stage.endTime).toMinutes().toInt()
            }
        }
        /**
         * Example: a 23:00–07:00 session with deep stages of 40 and 35 min gives Night(480, 75,
         * 07:00).
         */
        Night(totalMinutes, if (sawStage) deep else NONE, longest.endTime)
    } catch (t: Throwable) {
        Log.w(TAG, "sleep read failed", t)
        null
    }

    /** Stores [value] under [key] together with today's epoch day. */
    private fun SharedPreferences.Editor.putToday(key: String, value: Int) {
        // The day stamp lives under "<key>_day" and uses the local epoch day, so the value expires
        // at local midnight.
        putInt(key, value)
            .putLong("${key}_day", LocalDate.now(ZoneId.systemDefault()).toEpochDay())
    }

    /** The value of [key], or [missing] when it was not stored today — see [putToday]. */
    private fun todayValue(context: Context, key: String, missing: Int): Int {
        val value = p(context).getInt(key, missing)
        // Negative stored values, NONE included, read as missing before the day is checked.
        if (value < 0) return missing
        val day = LocalDate.now(ZoneId.systemDefault()).toEpochDay()
        // A value stored without a day stamp, or on an earlier local day, reads as missing.
        return if (p(context).getLong("${key}_day", 0L) == day) value else missing
    }

    private fun SharedPreferences.Editor.clearToday(key: String) {
        // The day stamp is removed with the value, so todayValue reads it as missing.
        remove(key).remove("${key}_day")
    }

    /**
     * applicationContext makes every caller, whether widget, activity or worker, share one
     * preferences file.
     */
    private fun p(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun prefs0(context: Context): SharedPreferences = p(context)

    /** The package that wrote the first record of [type] in the last 7 days, or null. */
    private suspend fun <T : Record> originOf(client: HealthConnectClient, type: KClass<T>): String? = try {
        val end = Instant.now()
        // The origin comes from whichever record the first page of one returns.
        client.readRecords(
            ReadRecordsRequest(type, TimeRangeFilter.between(end.minus(Duration.ofDays(7)), end), pageSize = 1)
        ).records.firstOrNull()?.metadata?.dataOrigin?.packageName
    } catch (t: Throwable) { null }

    /** Diagnostic: heart rate records and average over 1, 7 and 30 days, plus the background
     *  reading feature status. */
    private suspend fun heartProbe(client: HealthConnectClient): String {
        val end = Instant.now()
        val sb = StringBuilder()
        for (days in listOf(1L, 7L, 30L)) {
            val start = end.minus(Duration.ofDays(days))
            val records = try {
                // pageSize = 5 caps the record count shown per window at five.
                val r = client.readRecords(ReadRecordsRequest(HeartRateRecord::class, TimeRangeFilter.between(start, end), pageSize = 5)).records
                "${r.size} rec/${r.sumOf { it.samples.size }} samples"
            } catch (t: Throwable) { "records threw ${t.javaClass.simpleName}: ${t.message}" }
            val avg = try {
                val a = client.aggregate(
                    AggregateRequest(setOf(HeartRateRecord.BPM_AVG), TimeRangeFilter.between(start, end))
                )[HeartRateRecord.BPM_AVG]
                a?.toString() ?: "null"
            } catch (t: Throwable) { "aggregate threw ${t.javaClass.simpleName}: ${t.message}" }
            sb.append("${days}d[$records, avg=$avg] ")
        }
        val bgFeature = try { client.features.getFeatureStatus(HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_IN_BACKGROUND).toString() }
            catch (t: Throwable) { "unknown(${t.javaClass.simpleName})" }
        sb.append(" bgFeature=$bgFeature")
        return sb.toString()
    }

    /** Diagnostic: per record type over the last 29 days, the apps that wrote records and how long
     *  ago the first returned record ended. */
    private suspend fun whoWrites(client: HealthConnectClient): String {
        val end = Instant.now()
        val start = end.minus(Duration.ofDays(29))
        val out = StringBuilder()
        for ((label, cls) in listOf<Pair<String, KClass<out Record>>>(
            "steps" to StepsRecord::class,
            "hr" to HeartRateRecord::class,
            "sleep" to SleepSessionRecord::class,
            "kcalTotal" to TotalCaloriesBurnedRecord::class,
            "kcalActive" to ActiveCaloriesBurnedRecord::class,
            "dist" to DistanceRecord::class,
        )) {
            val cell = try {
                @Suppress("UNCHECKED_CAST")
                val recs = client.readRecords(
                    ReadRecordsRequest(
                        recordType = cls as KClass<Record>,
                        timeRangeFilter = TimeRangeFilter.between(start, end),
                        pageSize = 200
                    )
                ).records
                val first = recs.firstOrNull()
                var age = ""
                if (first != null) {
                    val endTime = when (first) {
                        is StepsRecord -> first.endTime
                        is HeartRateRecord -> first.endTime
                        is SleepSessionRecord -> first.endTime
                        is TotalCaloriesBurnedRecord -> first.endTime
                        is ActiveCaloriesBurnedRecord -> first.endTime
                        is DistanceRecord -> first.endTime
                        else -> null
                    }
                    if (endTime != null) {
                        age = " " + Duration.between(endTime, end).toMinutes() + "m ago"
                    }
                }
                recs.map { it.metadata.dataOrigin.packageName }
                    .distinct()
                    .map { it.substringAfterLast('.') } + listOf("newest:" + age.trim())
            } catch (t: Throwable) { listOf("THREW:${t.javaClass.simpleName}") }
            out.append(label).append("=")
                .append(if (cell.isEmpty()) "(no records)" else cell.joinToString(","))
                .append("  ")
        }
        return out.toString()
    }

    /** Diagnostic: per known health app and record type, whether the last 29 days hold a record
     *  written by that app. */
    private suspend fun sourceProbe(client: HealthConnectClient): String {
        val end = Instant.now()
        val start = end.minus(Duration.ofDays(29))
        val result = StringBuilder()
        for (pkg in listOf("com.fitbit.FitbitMobile", "com.google.android.apps.fitness")) {
            // Filtering by this one origin makes each cell 0 or 1: whether that app wrote any
            // record of the type.
            val grant = setOf(DataOrigin(pkg))
            result.append(pkg.substringAfterLast('.')).append("[")
            for ((label, cls) in listOf<Pair<String, KClass<out Record>>>(
                "steps" to StepsRecord::class,
                "hr" to HeartRateRecord::class,
                "sleep" to SleepSessionRecord::class,
                "kcal" to TotalCaloriesBurnedRecord::class,
                "dist" to DistanceRecord::class,
            )) {
                val cell = try {
                    @Suppress("UNCHECKED_CAST")
                    val gated = client.readRecords(
                        ReadRecordsRequest(
                            recordType = cls as KClass<Record>,
                            timeRangeFilter = TimeRangeFilter.between(start, end),
                            dataOriginFilter = grant,
                            pageSize = 1
                        )
                    ).records.size.toString()
                    gated
                } catch (t: Throwable) { "THREW:${t.javaClass.simpleName}" }
                result.append(label).append("=").append(cell).append(" ")
            }
            result.append("] ")
        }
        return result.toString()
    }
}
