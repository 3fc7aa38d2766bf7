/*
 * Wraps a single converter and uses it to move webkit objects between their framework form and the
 * boundary form the support library works with. Methods taking a framework object pass it to the
 * converter and return the handler it produces, or wrap that handler in a typed proxy and hand it
 * to an adapter. Methods taking an InvocationHandler cast the converter's result back to the
 * framework type. The class keeps no state other than the converter, so calls can be made in any
 * order.
 */
package androidx.webkit.internal;

import android.webkit.SafeBrowsingResponse;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebMessagePort;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebResourceRequestBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Provides conversion methods for converting an object that originated in the framework to an
 * object compatible with the support library, or for the opposite conversion.
 */
public class o {
    /**
     * Every method delegates to this converter; if the constructor receives null, each later call
     * throws NullPointerException.
     */
    private final WebkitToCompatConverterBoundaryInterface a;

    public o(WebkitToCompatConverterBoundaryInterface converter) {
        a = converter;
    }

    /**
     * Wraps the converter's handler for the settings in a WebSettingsBoundaryInterface proxy
     * before handing it to WebSettingsAdapter.
     */
    public WebSettingsAdapter a(WebSettings webSettings) {
        return new WebSettingsAdapter(
                BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                        WebSettingsBoundaryInterface.class,
                        a.convertSettings(webSettings)));
    }

    /**
     * The converter's result is cast directly, so an object of any other type surfaces as a
     * ClassCastException here rather than inside the converter.
     */
    @RequiresApi(api = 24)
    public ServiceWorkerWebSettings b(
            InvocationHandler serviceWorkerSettingsBoundaryInterface) {
        return (ServiceWorkerWebSettings)
                a.convertServiceWorkerSettings(serviceWorkerSettingsBoundaryInterface);
    }

    @RequiresApi(api = 23)
    WebMessagePort c(
            InvocationHandler webMessagePortBoundaryInterface) {
        return (WebMessagePort)
                a.convertWebMessagePort(webMessagePortBoundaryInterface);
    }

    @RequiresApi(api = 23)
    WebResourceError d(
        InvocationHandler webResourceErrorBoundaryInterface) {
        return (WebResourceError)
                a.convertWebResourceError(webResourceErrorBoundaryInterface);
    }

    /**
     * Same wrapping pattern as the settings conversion, but for a request passed on to WebResourceRequestAdapter.
     */
    public WebResourceRequestAdapter a(WebResourceRequest webResourceRequest) {
        return new WebResourceRequestAdapter(
                BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                        WebResourceRequestBoundaryInterface.class,
                        a.convertWebResourceRequest(webResourceRequest)));
    }

    /**
     * Reverse direction: the handler comes back raw, with no proxy or adapter around it, and
     * callers wrap it themselves if they need typed access.
     */
    public InvocationHandler a(
            ServiceWorkerWebSettings webSettings) {
        return a.convertServiceWorkerSettings(webSettings);
    }

    InvocationHandler a(
            WebResourceError webResourceError) {
        return a.convertWebResourceError(webResourceError);
    }

    InvocationHandler a(
        SafeBrowsingResponse safeBrowsingResponse) {
        return a.convertSafeBrowsingResponse(safeBrowsingResponse);
    }

    /**
     * Only this reverse cast is gated to API 27; the forward overload above carries no API
     * annotation.
     */
    @RequiresApi(api = 27)
    SafeBrowsingResponse a(InvocationHandler obj) {
        return (SafeBrowsingResponse) a.convertSafeBrowsingResponse(obj);
    }

    InvocationHandler a(
            WebMessagePort webMessagePort) {
        return a.convertWebMessagePort(webMessagePort);
    }
}
