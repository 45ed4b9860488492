/*
 * Listens for connectivity broadcasts and, when a network is available, pushes the device's first
 * non-loopback IPv4 address to subscribed observers. onReceive decides whether to notify,
 * getLocalIpAddress finds the address, and notifyValueChanged delivers it to each observer in the
 * order they subscribed.
 */
package mathieu.perso.trapauto.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import mathieu.perso.trapauto.model.Observable;
import mathieu.perso.trapauto.model.Observer;

public class ConnectionChangeReceiver extends BroadcastReceiver implements Observable<String> {
	List<Observer<String>> observers = new LinkedList<Observer<String>>();

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Any active network triggers a notification; the mobile check only matters when no active
		// network is reported, and when neither check passes nothing is sent.
		if (activeNetInfo != null) {
			// The value sent can still be null if no IPv4 address has been assigned yet.
			notifyValueChanged(getLocalIpAddress());
		} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
			notifyValueChanged(getLocalIpAddress());
		}
	}

	/**
	 * Return the first non-loopback IPv4 address we have been assigned.
	 * 
	 */
	public String getLocalIpAddress() {
		try {
			// Interfaces and their addresses are scanned in enumeration order, so when several
			// interfaces are up, the first non-loopback IPv4 address found is the one returned.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}

		// Reached when no interface has a non-loopback IPv4 address, or when listing the
		// interfaces throws.
		return null;
	}

	/* ******* OBSERVER ********* */
	@Override
	public void unSubscribe(Observer<String> observer) {
		observers.remove(observer);
	}

	@Override
	public void subscribe(Observer<String> observer) {
		observers.add(observer);
	}

	@Override
	public void notifyValueChanged(String ip) {
		for (Observer<String> obs : observers) {
			// Each observer's exception is swallowed, so one failing observer does not stop
			// delivery to the rest.
			try {
				obs.update(ip);
			} catch (Exception e) {}
		}
	}
}
