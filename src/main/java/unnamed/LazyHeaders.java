/*
 * Glide Headers built from a map of header names to lists of HeaderValue. On first request, each
 * list is flattened into one comma-joined string, and the result is cached.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.bumptech.glide.load.model.Headers;

public final class LazyHeaders implements Headers {
	public final Map headers;
	/**
	 * Volatile so that the double-checked build in getHeaders publishes a fully built map to other
	 * threads.
	 */
	public volatile Map cachedHeaders;

	public LazyHeaders(Map map) {
		this.headers = Collections.unmodifiableMap(map);
	}

	@Override
	public final Map getHeaders() {
		if(this.cachedHeaders == null) {
			synchronized(this) {
				if(this.cachedHeaders == null) this.cachedHeaders = Collections.unmodifiableMap(buildHeaders());
			}
		}
		return this.cachedHeaders;
	}

	/**
	 * Skips empty values and drops names with nothing left; for example, ["a", "", "b"] gives
	 * "a,b", and [""] gives no entry.
	 */
	public final HashMap buildHeaders() {
		HashMap map = new HashMap();
		for(Map.Entry entry : (Set<Map.Entry>)this.headers.entrySet()) {
			List linkedlist = (List)entry.getValue();
			StringBuilder stringbuilder = new StringBuilder();
			for(int i = 0, size = linkedlist.size(); i < size; i++) {
				HeaderValue headervalue = (HeaderValue)linkedlist.get(i);
				String value = headervalue.value;
				if(!TextUtils.isEmpty(value)) {
					if(stringbuilder.length() > 0) stringbuilder.append(',');
					stringbuilder.append(value);
				}
			}
			String joined = stringbuilder.toString();
			if(!TextUtils.isEmpty(joined)) map.put((String)entry.getKey(), joined);
		}
		return map;
	}

	/**
	 * Equality and hashing use the source map, not the cached one.
	 */
	@Override
	public final boolean equals(Object obj) {
		if(obj instanceof LazyHeaders) {
			LazyHeaders other = (LazyHeaders)obj;
			if(this.headers.equals(other.headers)) return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.headers.hashCode();
	}

	@Override
	public final String toString() {
		return "LazyHeaders{headers=" + this.headers + '}';
	}
}
