/*
 * Builds a Google sign-in client that requests the user's email and is auto-managed by the given
 * activity, then connects or disconnects it. getGoogleApi must run first, because connect and
 * dissonnect read the lateinit client and throw until it is set.
 */
package th.co.midetec.nostramap.model.repository.resource

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

class GoogleApi(private val context: Context,private val activity: AppCompatActivity):
        GoogleApiClient.OnConnectionFailedListener{

    private lateinit var googleApiClient:GoogleApiClient

    fun connect(){
        googleApiClient.connect()
    }

    fun dissonnect(){
        // Guarding on isConnected skips the disconnect call when the client never connected.
        if(googleApiClient.isConnected){
            googleApiClient.disconnect()
        }
    }


    fun getGoogleApi(): GoogleApiClient {
        val gso = GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        googleApiClient = GoogleApiClient
                .Builder(context)
                .enableAutoManage((activity as FragmentActivity),this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        return googleApiClient
    }


    override fun onConnectionFailed(p0: ConnectionResult) {
    }


}
