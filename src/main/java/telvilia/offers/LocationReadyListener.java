package telvilia.offers;

/**
 * Implemented by the fragment. LocationTask calls it from onPostExecute on the main thread.
 */
public interface LocationReadyListener {

   /*****************************************************************************
    * Notifies the listener that the location lookup has finished. The location
    * may be unavailable.
    ****************************************************************************/
   void onLocationResult();

}
