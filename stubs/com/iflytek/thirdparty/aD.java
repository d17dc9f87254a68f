// Stand-in for an internal callback interface of the iFlytek speech SDK (com.iflytek.thirdparty), which no registry serves:
// it is told a named integer setting.
package com.iflytek.thirdparty;

interface aD {
    void a(String param, int value);
}
