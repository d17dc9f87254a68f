package com.youdao.note.task.network;

import android.text.TextUtils;

import com.youdao.note.datasource.AppKeyToPackage;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import java.util.List;

/**
 * Looks up the name and package of the apps behind the given app keys; the reply has the same
 * form as GetAppKeyTask's.
 */
public class GetPackageInfoTask extends FormPostHttpRequest<List<AppKeyToPackage.PackageInfo>> {

    public GetPackageInfoTask(List<String> appKeys) {
        super(NetworkUtils.getYNoteMAPI("app", "getPackageInfo", null),
                "appKeys", TextUtils.join(",", appKeys));
    }

    @Override
    protected List<AppKeyToPackage.PackageInfo> handleResponse(String response) throws Exception {
        return GetAppKeyTask.parse(response);
    }
}
