/*
 * Drives the login flow through RxJava calls on Services and publishes each outcome as LiveData
 * for the view to observe. Creating the view model starts a certificate download, and the bytes
 * are handed back to Services. After a login completes, callLogin goes on to either fetchProfile
 * or getTermOfService depending on loginType, and a failed login posts false to isLogInComplete.
 * The Rx subscriptions made here are kept in one CompositeDisposable, which clearComposite
 * empties.
 */
package th.co.midetec.nostramap.login

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.apache.commons.io.IOUtils

import th.co.midetec.nostramap.AppConfig
import th.co.midetec.nostramap.model.FetchProfile
import th.co.midetec.nostramap.model.Login
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.repository.remote.PDPARepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class LoginViewModel(private val service: Services) : ViewModel() {
    /**
     * Public and mutable; callLogin clears it when the login request ends, whether it failed or
     * completed.
     */
    var tempLogin: th.co.midetec.nostramap.model.Login? = null
    private val pdpaRepository = PDPARepository(service)
    private val compositeDisposable = CompositeDisposable()
    /**
     * Receives the repository's list on success, or null on failure. A successful call that
     * returns a null list posts nothing.
     */
    private val _pdpaData = MutableLiveData<ArrayList<PdpaData>?>()
    val pdpaData: LiveData<ArrayList<PdpaData>?> get() = _pdpaData
    private val _isLogInComplete = MutableLiveData<Boolean>()
    val isLogInComplete:LiveData<Boolean> get() = _isLogInComplete
    /**
     * Emits Unit when fetchProfile starts, as a signal that profile loading has begun.
     */
    private val _Loging = MutableLiveData<Unit>()
    val loging:LiveData<Unit> get() = _Loging
    private val _userProFile = MutableLiveData<String?>()
    val userProFile:LiveData<String?> get() = _userProFile
    /**
     * Starts empty and is set only by getTermOfService, so after a completed non-social login it
     * reads login_email.
     */
    private var _currentLogInType:String = ""
    val currentLogInType:String get() = _currentLogInType

    /**
     * Runs initCer at construction, so the certificate fetch starts before any login call.
     */
    init {
        initCer()
    }

    fun clearTempLogin(){
        tempLogin = null
    }

    fun clearComposite(){
        compositeDisposable.clear()
    }


    /**
     * Reads the whole response body into a byte array on the main thread and passes it to
     * service.setCert. Errors are only logged, and the completion action does nothing.
     */
    fun initCer(){
        val disposable = service.getSSl().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val isss = it?.byteStream()
                val test = IOUtils.toByteArray(isss)
                service.setCert(test)
            }, Consumer { error ->
                Log.e("LoginViewModel", "Certificate download failed", error)
            },
                Action {

                })
        compositeDisposable.add(disposable)
    }

    fun fetchProfile(regisId:String) {
        _Loging.postValue(Unit)
        val data = FetchProfile(regisId).toJson()
        // Holds the body from onNext and is posted only on completion, so a stream that completes
        // without emitting posts the initial empty string.
        var it:String? = ""
        val disposable = service.loadService(data,
            "https://mobileapp.app.example/Mobile/N5/cloudservice.svc/rest/").fetchProfile()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    it = result.string()
                },
                {
                    // On failure, null is posted in place of a profile string.
                    _userProFile.postValue(null)
                },
                {
                    _userProFile.postValue(it)

                }
            )
        compositeDisposable.add(disposable)
    }

    fun getTermOfService(deviceId:String,regisId:String?,loginType:String){
        _currentLogInType = loginType
        // The first callback posts the list only when it is non-null. The second posts null, so
        // pdpaData reads null after a failed request.
        pdpaRepository.getTermOfService(deviceId, regisId, {
            it?.let {
                _pdpaData.postValue(it)
            }
        },{
            _pdpaData.postValue(null)
        })
    }

    /** loginType : fun id call login */
    fun callLogin(
        data:Login?,
        loginType:String,
        regisId:String? = null,
        context: Context,
        appConfig: AppConfig, uid:String? = null
    ){
        // When data is null, no request is sent and no LiveData changes.
        data?.let { dataLogin ->
            dataLogin.uid = uid
            val disposable = service.loadService(dataLogin.toJson(),
                "https://mobileapp.app.example/Mobile/N5/cloudservice.svc/rest/").login()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result->
                         // success

                    },
                    {
                        // The onNext result is ignored; the outcome depends only on error or
                        // completion.
                        clearTempLogin()
                        _isLogInComplete.postValue(false)
                    },
                    {
                        clearTempLogin()
                        // Social logins go on to fetch the profile, using an empty id if regisId
                        // is null. Any other type loads the terms with the device id and records
                        // login_email as the current type, whatever loginType was.
                        if(loginType == "login_social") fetchProfile(regisId ?: "")
                        else getTermOfService(AndroidResources(context).getDeviceId(),regisId,"login_email")
                    }
                )
            compositeDisposable.add(disposable)
        }
    }

}
