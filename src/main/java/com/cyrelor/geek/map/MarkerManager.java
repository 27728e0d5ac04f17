/*
 * Holds the nearby geeks fetched from the server and mirrors them as markers on a GoogleMap,
 * tracking one selected geek by id across redraws. getNearbyGeeks replaces the list.
 * updateMarkersList then clears the map and redraws every marker, giving the selected icon to the
 * marker whose geek id matches selectedCarId. Each marker's title stores its index into
 * geekOnMaps, and onMarkerClick and getSelectedGeek parse that title to find the geek. For this
 * reason the list should be redrawn after it is replaced and before markers are looked up.
 */
package com.cyrelor.geek.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.entities.GeekOnMap;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.WebServiceInteraction;

import java.util.ArrayList;

public class MarkerManager
{
	Marker currentlySelectedCar;
	ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * -1 means no geek is selected; onCarDeselected resets it to this value.
	 */
	long selectedCarId = -1;
	ArrayList<GeekOnMap> geekOnMaps = new ArrayList<GeekOnMap>();


	public void updateMarkersList(GoogleMap map)
	{
		SWAGLogger.Log("MarkerManager", "updateMarkersList <--");

		// The list is cleared even when map is null, so hasCarsAvailable then returns false.
		markers.clear();
		if (map!=null)
		{
			// Clear map
			map.clear();

			if (geekOnMaps != null)
			{
				// The selected marker is found again by id below; if that geek is gone, this stays
				// null while selectedCarId keeps its old value.
				currentlySelectedCar = null;

				for (int i=0; i<geekOnMaps.size(); i++)
				{
					GeekOnMap geek = geekOnMaps.get(i);
					// The marker title holds the index into geekOnMaps
					Marker m = map.addMarker(new MarkerOptions().
							flat(true).
							draggable(false).
							position(geek.location.getLatLng())
							.title(String.valueOf(i))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_geek_marker_basic)).anchor(0.5f, 0.5f));
					// For example, if selectedCarId is 42 and the geek at index 3 has Id 42,
					// marker "3" gets the selected icon.
					if (geek.Id == selectedCarId)
					{
						currentlySelectedCar = m;
						m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_geek_marker_basic_selected));
					}
					markers.add(m);
				}
			}
		}

		SWAGLogger.Log("MarkerManager", "updateMarkersList -->");
	}

	public boolean isSomeCarSelected()
    {
        return currentlySelectedCar != null;
    }

	/**
	 * Restores the previous marker's plain icon, marks the clicked one, and maps its title back to
	 * an id, e.g. title "3" gives geekOnMaps.get(3).Id; a non-numeric title throws
	 * NumberFormatException.
	 */
	public void onMarkerClick(Marker marker)
	{
		SWAGLogger.Log("MarkerManager", "onMarkerClick <--");

		if (currentlySelectedCar != null)
		{
			int currentIndex = Integer.valueOf(currentlySelectedCar.getTitle());
			currentlySelectedCar.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_geek_marker_basic));
		}
		currentlySelectedCar = marker;
		int currentIndex = Integer.valueOf(currentlySelectedCar.getTitle());
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_geek_marker_basic_selected));
		selectedCarId = geekOnMaps.get(Integer.valueOf(currentlySelectedCar.getTitle())).Id;

		SWAGLogger.Log("MarkerManager", "onMarkerClick -->");
	}

	public void onCarDeselected()
	{
		if (currentlySelectedCar!=null)
		{
			int currentIndex = Integer.valueOf(currentlySelectedCar.getTitle());
			currentlySelectedCar.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_geek_marker_basic));
			currentlySelectedCar = null;
		}
		selectedCarId = -1;
	}

	@Override
	public void finalize()
	{
		markers.clear();
		currentlySelectedCar = null;
	}



	public void getNearbyGeeks(LatLng lastShownLocation,float radius) throws Exception
	{
		SWAGLogger.Log("MarkerManager", "getNearbyCars <--");

		// The saved token is copied into the shared static field before the request is made.
		WebServiceInteraction.token = Prefs.getStringProperty(SWAGGeekApp.Instance, "pref_last_token");
		geekOnMaps = GeekModule.getNearbyGeeks(lastShownLocation,radius);

		SWAGLogger.Log("MarkerManager", "getNearbyCars -->");
	}

	/**
	 * Fetches full details by id, then copies distance, location and arrival time from the list
	 * entry onto the result.
	 */
	public GeekOnMap getSelectedGeekDetails(GeekOnMap geek) throws Exception
	{
		GeekOnMap geekWithDetails = GeekModule.getGeekDetails(geek.Id);
		geekWithDetails.DistanceToArrive = geek.DistanceToArrive;
		geekWithDetails.location = geek.location;
		geekWithDetails.TimeToArrive = geek.TimeToArrive;
		return geekWithDetails;
	}

	public GeekOnMap getSelectedGeek()
	{
		// Throws if no marker is selected; check isSomeCarSelected first.
		return geekOnMaps.get(Integer.valueOf(currentlySelectedCar.getTitle()));
	}

	public boolean hasCarsAvailable()
	{
		// Reflects the markers from the last redraw, not the current geekOnMaps list.
		return !markers.isEmpty();
	}
}
