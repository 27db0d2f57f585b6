package com.ralrelix.breadcrumbs;

import com.ralrelix.android.jobs.TimedJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.logging.TaggedLogger;
import com.ralrelix.logging.TaggedLoggerFactory;
import com.ralrelix.encoding.PayloadEncoder;
import com.ralrelix.internal.concurrent.ResultWaiter;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.PersistenceSettings;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.rest.context.PathBuilder;
import com.ralrelix.internal.rest.context.RestInvoker;
import com.ralrelix.internal.rest.context.RestPaths;
import com.ralrelix.internal.rest.context.TypedBodyRestCall;
import com.ralrelix.protocol.BCFix;
import com.qsl.faar.service.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Posts every stored breadcrumb in one request, then deletes them once the server accepts it.
 */
public class BreadcrumbsUploadJob extends TimedJob {
	static final Logger LOG = LoggerFactory.getLogger(BreadcrumbsUploadJob.class.getName());

	private static final TaggedLogger logger = TaggedLoggerFactory.getLogger(BreadcrumbsUploadJob.class.getName());
	private static final byte[] keyBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	BreadcrumbStore store;
	private JsonMapper jsonMapper = new JsonMapper();
	private PathBuilder pathBuilder;
	private RestInvoker restInvoker;
	private PersistenceStore deviceInfo;
	private PersistenceSettings settings;

	public BreadcrumbsUploadJob(BreadcrumbStore store, PersistenceSettings settings, PersistenceStore deviceInfo, PreferencesStore prefs, Clock clock, PathBuilder pathBuilder, RestInvoker restInvoker) {
		super(prefs, clock, "BreadcrumbsUploadJob");
		this.store = store;
		this.settings = settings;
		this.deviceInfo = deviceInfo;
		this.pathBuilder = pathBuilder;
		this.restInvoker = restInvoker;
	}

	@Override
	protected final long getIntervalMillis() {
		// When enabled, this uses the configured interval or 28800000 ms (8 hours). When disabled,
		// it uses a fixed very large interval.
		return this.settings.isEnabled()?  PersistenceSettings.valueOrDefault(this.settings.getConfiguration().getBreadcrumbsUploadIntervalInMillis(), 28800000L):4611686018427387903L;
	}

	@Override
	public final void execute() throws Exception {
		final List breadcrumbs = this.store.getAll();
		// An empty store sends no request.
		if(breadcrumbs.size() == 0) {
			return;
		}

		PayloadEncoder encoder = this.createEncoder();
		// Without an app instance identifier nothing is sent, and the breadcrumbs stay for a later
		// run.
		if(encoder != null) {
			// There may be fewer payloads than breadcrumbs, because unencodable ones are dropped.
			List payloads = this.toPayloads(breadcrumbs, encoder);
			String url = this.pathBuilder.buildAnalyticsUrl(RestPaths.eventsPath);

			// the result waiter blocks the job thread until the callback has run
			TypedBodyRestCall call = new TypedBodyRestCall(this.restInvoker);
			Class responseClass = Object.class;
			final ResultWaiter waiter = new ResultWaiter();
			call.post(url, payloads, responseClass, new ResponseCallback() {
				@Override
				public final void onSuccess(Object result) {
					BreadcrumbStore breadcrumbStore = BreadcrumbsUploadJob.this.store;
					// Without storage nothing is deleted, but the waiter is still released.
					if(breadcrumbStore.storage != null) {
						try {
							// Deletes every fetched breadcrumb, including ones skipped during
							// encoding, so those are never retried. Entries stored after the fetch
							// are kept.
							for(BCFix fix : (List<BCFix>) breadcrumbs) {
								breadcrumbStore.storage.remove(fix.getId());
							}
						} catch (IOException ex) {
							// a failed delete is ignored
						}
					}
					// The waiter is released only after the deletes, so the next run cannot resend
					// these.
					waiter.onSuccess(null);
				}

				@Override
				public final void onFailure(int status, String message) {
					// Nothing is deleted on failure, so the same breadcrumbs are sent again next
					// run.
					waiter.onFailure(status, message);
				}
			});
			waiter.await();
		}
	}

	private List<String> toPayloads(List<BCFix> breadcrumbs, PayloadEncoder encoder) {
		ArrayList payloads = new ArrayList();
		Iterator iterator = breadcrumbs.iterator();

		while(iterator.hasNext()) {
			BCFix bc = (BCFix)iterator.next();
			String payload = this.toPayload(bc, encoder);
			if(payload != null) {
				payloads.add(payload);
			}
		}

		return payloads;
	}

	/**
	 * The fix is serialized to JSON, then encoded with the app instance identifier.
	 */
	private String toPayload(BCFix bc, PayloadEncoder encoder) {
		try {
			String json = this.jsonMapper.writeValueAsString(bc.getFix());
			return encoder.encode(json);
		} catch (Exception ex) {
			// a breadcrumb that can't be encoded is skipped
			return null;
		}
	}

	/**
	 * Any failure getting the identifier yields null rather than an exception.
	 */
	private PayloadEncoder createEncoder() {
		try {
			String asid = this.deviceInfo.getRegistrationProperties().getApplicationInstanceIdentifier();
			return new PayloadEncoder(asid);
		} catch (Exception ex) {
			return null;
		}
	}
}
