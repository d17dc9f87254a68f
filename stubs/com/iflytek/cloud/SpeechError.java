// Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud), which no registry serves.
package com.iflytek.cloud;

public class SpeechError {
}
