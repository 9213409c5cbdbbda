// Stand-in for Play Age Signals' AgeSignalsManager: answers an AgeSignalsRequest with a Task. It is
// handed in by whoever builds the age check; no implementation is needed by the app's code.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager {
    Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}
