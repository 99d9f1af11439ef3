// Stand-in for cn.belrotor.fmquicksearch.QsbApplicationWrapper, a library not in this project; the
// Application the launcher's application class extends. The search box needs nothing set up here.
package cn.belrotor.fmquicksearch;

import android.app.Application;

public class QsbApplicationWrapper extends Application {
}
