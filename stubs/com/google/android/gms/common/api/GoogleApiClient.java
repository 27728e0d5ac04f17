// Stand-in for Google Play services' GoogleApiClient (not served): connects to the Apis added to it
// and reports the outcome to its callbacks on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		/**
		 * Never called by this stub; Play services calls it when the service connection is lost.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<Api<?>> apis = new ArrayList<Api<?>>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api<?> api) {
			apis.add(api);
			return this;
		}

		/** The stand-in's accounts grant every scope, so scopes are not kept. */
		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * No check that an Api was added, unlike Play services, which throws; with none, connect
		 * always reports success.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final List<Api<?>> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	private final Context context;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		apis = builder.apis;
		callbacks = builder.callbacks;
		failedListeners = builder.failedListeners;
	}

	/** Connects unless connected or connecting; the outcome comes later on the main looper. */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				for (Api<?> api : apis) {
					ConnectionResult result = api.onConnect(GoogleApiClient.this);
					if (result != null) {
						for (OnConnectionFailedListener listener : failedListeners) {
							listener.onConnectionFailed(result);
						}
						return;
					}
				}
				connected = true;
				for (ConnectionCallbacks callback : callbacks) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public Context getContext() {
		return context;
	}
}
