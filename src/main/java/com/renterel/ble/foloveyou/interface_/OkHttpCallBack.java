/*
 * Result callback for OkHttpManager requests; onFailure may receive null when no response object
 * exists.
 */
package com.renterel.ble.foloveyou.interface_;

import com.renterel.ble.foloveyou.responce.BaseResponce;

public interface OkHttpCallBack
{
    public void onSuccess(BaseResponce response);

    public void onFailure(BaseResponce response);
}
