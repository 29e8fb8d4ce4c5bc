/*
 * Speaks text in English or in one other language through Android's TextToSpeech engine, keeping
 * one chosen locale for each side. checkTTSEngine launches the engine's data check, and
 * onTTSActivityResult either creates the engine on a pass or goes to installTTSData. onInit then
 * fills fromLocales (English) and toLocales (the target language) from device locales the engine
 * can voice, and picks a locale for each. It does so from a saved country, then the device locale,
 * then fixed fallbacks, and it sets the availability flags. speak picks one of those locales and
 * plays on the media stream, either at the current volume or at a saved volume percentage that is
 * restored when speaking ends. Locale choices persist in SharedPreferences as ISO3 country codes,
 * and most exceptions are handed to Utils.show or LogUtils.log instead of being thrown.
 */
package com.zalnotor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.eltefen.it.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Implements OnInitListener so the engine built in onTTSActivityResult reports back to this
 * object's onInit.
 */
public class TTSUtils implements TextToSpeech.OnInitListener {
    public ComponentActivity mActivity;
    public TextToSpeech textToSpeech = null;
    public String languageCode;
    public SharedPreferences sharedPreferences;
    public List<Locale> fromLocales;
    public List<Locale> toLocales;
    public Locale fromLocale;
    public Locale toLocale;
    /**
     * A value of -1 means no media volume has been captured yet, and onDone restores the volume
     * only when this is zero or more.
     */
    public int initialVolume = -1;
    public ActivityResultLauncher ttsActivityResultLauncher;
    /**
     * Both availability flags are written only at the end of a successful onInit, so they stay
     * false until the engine has initialised.
     */
    public boolean isFromLanguageTTSAvailable;
    public boolean isToLanguageTTSAvailable;

    /**
     * Gates installTTSData. Within this class it becomes true only when the user accepts the alert
     * from showCheckTTSEngineAlert, so failures during a check that was not user-requested never
     * open the installer.
     */
    public boolean isTTSRequested;

    public TTSUtils(ComponentActivity activity, String languageCode, SharedPreferences sharedPreferences) {
        try {
            this.mActivity = activity;
            // Lowercased because onInit and getToLocale compare the code with case-sensitive
            // equals and a switch, for example "ne" and "fr".
            this.languageCode = languageCode.toLowerCase();
            this.sharedPreferences = sharedPreferences;
            fromLocales = new ArrayList<>();
            toLocales = new ArrayList<>();
            isTTSRequested = false;
            // The result callback unpacks the result code and data of the data-check activity and
            // passes them to onTTSActivityResult.
            ttsActivityResultLauncher = Utils.getActivityResultLauncher(activity, new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        onTTSActivityResult(result.getResultCode(), result.getData());
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Halts the current utterance but keeps the engine, unlike shutdown.
     */
    public void stop() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Nulling the field makes later speak calls find no engine and show the install alert until a
     * new check creates one.
     */
    public void shutdown() {
        try {
            if (textToSpeech != null) {
                textToSpeech.shutdown();
                textToSpeech = null;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public List<Locale> getEnglishLocales() {
        return fromLocales;
    }

    public List<Locale> getOtherLocales() {
        return toLocales;
    }

    /**
     * Returns -1 when no English locale has been chosen yet or the chosen one is not in the list.
     */
    public int getEnglishSelectedLocaleIndex() {
        return fromLocales.indexOf(fromLocale);
    }

    public int getOtherSelectedLocaleIndex() {
        return toLocales.indexOf(toLocale);
    }

    /**
     * Out-of-range indexes are ignored. Only the ISO3 country is saved, and getFromLocale matches
     * it back against the rebuilt list on the next init.
     */
    public void setEnglishLocaleIndex(int index) {
        try {
            if (index >= 0 && index < fromLocales.size()) {
                fromLocale = fromLocales.get(index);
                sharedPreferences.edit().putString("KEY_FROM_ISO3_COUNTRY", fromLocale.getISO3Country()).commit();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setOtherLocaleIndex(int index) {
        try {
            if (index >= 0 && index < toLocales.size()) {
                toLocale = toLocales.get(index);
                sharedPreferences.edit().putString("KEY_TO_ISO3_COUNTRY", toLocale.getISO3Country()).commit();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Choice order: the saved country; else the device's country if the device language is
     * English; then GBR; then USA; then the first entry. Example: nothing saved, device en_AU with
     * en_AU in the list gives en_AU; a device in fr_FR skips to GBR. An empty list returns null.
     */
    public final Locale getFromLocale(Locale deviceLocale) {
        Locale locale = null;
        try {
            String localeISO3Country = sharedPreferences.getString("KEY_FROM_ISO3_COUNTRY", null);
            if (localeISO3Country != null) {
                for (int i = 0; i < fromLocales.size(); i++) {
                    if (localeISO3Country.equalsIgnoreCase(fromLocales.get(i).getISO3Country())) {
                        locale = fromLocales.get(i);
                        break;
                    }
                }
            } else {
                // A non-English device locale contributes nothing here, so the regional fallbacks
                // decide.
                if ("en".equalsIgnoreCase(deviceLocale.getLanguage())) {
                    try {
                        String deviceISO3Country = deviceLocale.getISO3Country();
                        for (int i = 0; i < fromLocales.size(); i++) {
                            if (deviceISO3Country.equalsIgnoreCase(fromLocales.get(i).getISO3Country())) {
                                locale = fromLocales.get(i);
                                break;
                            }
                        }
                    } catch (MissingResourceException e) {
                        // A region with no three-letter code, such as 001, leaves the choice to
                        // the fallbacks below.
                    }
                }

            }

            // A saved country that is no longer in the list also falls through to this step.
            if (locale == null) {
                for (int i = 0; i < fromLocales.size(); i++) {
                    if ("GBR".equalsIgnoreCase(fromLocales.get(i).getISO3Country())) {
                        locale = fromLocales.get(i);
                        break;
                    }
                }

            }

            if (locale == null) {
                for (int i = 0; i < fromLocales.size(); i++) {
                    if ("USA".equalsIgnoreCase(fromLocales.get(i).getISO3Country())) {
                        locale = fromLocales.get(i);
                        break;
                    }
                }
            }
            // A list of only other English regions, such as en_IN, ends here with its first entry.
            if (locale == null && fromLocales.size() > 0) {
                locale = fromLocales.get(0);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return locale;
    }

    /**
     * Same order as getFromLocale, but it matches against the passed language code, which onInit
     * gives as the substituted one. Example: with "hi" passed for Nepali and a device in ne_NP,
     * "ne" does not equal "hi", so the device step is skipped.
     */
    public final Locale getToLocale(Locale deviceLocale, String languageCode) {
        Locale locale = null;
        try {

            String localeISO3Country = sharedPreferences.getString("KEY_TO_ISO3_COUNTRY", null);
            if (localeISO3Country != null) {
                for (int i = 0; i < toLocales.size(); i++) {
                    if (localeISO3Country.equalsIgnoreCase(toLocales.get(i).getISO3Country())) {
                        locale = toLocales.get(i);
                        break;
                    }
                }
            } else {
                if (languageCode.equalsIgnoreCase(deviceLocale.getLanguage())) {
                    try {
                        String deviceISO3Country = deviceLocale.getISO3Country();
                        for (int i = 0; i < toLocales.size(); i++) {
                            if (deviceISO3Country.equalsIgnoreCase(toLocales.get(i).getISO3Country())) {
                                locale = toLocales.get(i);
                                break;
                            }
                        }
                    } catch (MissingResourceException e) {
                        // A region with no three-letter code, such as 419, leaves the choice to
                        // the fallbacks below.
                    }
                }

            }

            if (locale == null) {
                // Preferred country for a few languages
                String isoCountry = null;
                // Languages not listed leave isoCountry null and go straight to the first entry.
                // Example: "bn" with bn_BD and bn_IN in the list picks bn_IN.
                switch (languageCode) {
                    case "ur":
                        isoCountry = "PAK";
                        break;
                    case "bn":
                        isoCountry = "IND";
                        break;
                    case "zh":
                        isoCountry = "CHN";
                        break;
                    case "pa":
                        isoCountry = "IND";
                        break;
                    case "fr":
                        isoCountry = "FRA";
                        break;
                }
                if (isoCountry != null) {
                    for (int i = 0; i < toLocales.size(); i++) {
                        if (isoCountry.equalsIgnoreCase(toLocales.get(i).getISO3Country())) {
                            locale = toLocales.get(i);
                            break;
                        }
                    }
                }
            }

            if (locale == null && toLocales.size() > 0) {
                locale = toLocales.get(0);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return locale;
    }


    /**
     * Runs once for each engine created, and only then are the locale lists and chosen locales
     * rebuilt.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                // Cleared because a later data check builds a new engine whose init fills the
                // lists again.
                fromLocales.clear();
                toLocales.clear();

                boolean isDataMissing = false;

                String queryToLang;
                Locale[] allLocales = Locale.getAvailableLocales();
                Locale availableLocale;
                int langAvail;
                String iso3CountryCode;
                // Nepali is voiced with Hindi, Tagalog with Filipino
                if ("ne".equals(languageCode)) {
                    queryToLang = "hi";
                } else if ("tl".equals(languageCode)) {
                    queryToLang = "fil";
                } else {
                    queryToLang = languageCode;
                }
                for (int i = 0; i < allLocales.length; i++) {
                    try {
                        availableLocale = allLocales[i];
                        iso3CountryCode = availableLocale.getISO3Country();
                        // Keeps only locales whose ISO3 country is three letters with no digit.
                        // Language-only locales return an empty country and are skipped, so every
                        // kept locale has a country for the pickers to match.
                        if (!(iso3CountryCode.length() == 3 && !iso3CountryCode.matches(".*[0-9].*"))) {
                            continue;
                        }
                        langAvail = textToSpeech.isLanguageAvailable(availableLocale);
                        // Only the three available results count, and LANG_MISSING_DATA or
                        // LANG_NOT_SUPPORTED locales are left out. English always goes to
                        // fromLocales because of the else-if, so an "en" target leaves toLocales
                        // empty.
                        if (langAvail == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || langAvail == TextToSpeech.LANG_AVAILABLE || langAvail == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            if ("en".equalsIgnoreCase(availableLocale.getLanguage())) {
                                fromLocales.add(availableLocale);
                            } else if (queryToLang.equalsIgnoreCase(availableLocale.getLanguage())) {
                                toLocales.add(availableLocale);
                            }
                        }
                    } catch (Exception e) {
                        // MissingResourceException comes from getISO3Country on a region with no
                        // three-letter code and is skipped silently.
                        if (!(e instanceof MissingResourceException)) {
                            Utils.show(e);
                        }
                    }
                }

                Locale deviceLocale = null;

                // getDefaultVoice can return null, so the system default locale is the fallback.
                Voice defaultVoice = textToSpeech.getDefaultVoice();
                if (defaultVoice != null) {
                    deviceLocale = defaultVoice.getLocale();
                }
                if (deviceLocale == null) {
                    deviceLocale = Locale.getDefault();
                }

                fromLocale = getFromLocale(deviceLocale);
                toLocale = getToLocale(deviceLocale, queryToLang);

                // With no usable target locale, it looks for any locale in that language, with or
                // without a country, that reports missing data, and the first such one sets the
                // flag.
                if (toLocale == null) {
                    for (int i = 0; i < allLocales.length; i++) {
                        try {
                            if (queryToLang.equalsIgnoreCase(allLocales[i].getLanguage())) {
                                langAvail = textToSpeech.isLanguageAvailable(allLocales[i]);
                                if (langAvail == TextToSpeech.LANG_MISSING_DATA) {
                                    isDataMissing = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }

                // Same missing-data probe for English when no English locale was chosen.
                if (fromLocale == null) {
                    for (int i = 0; i < allLocales.length; i++) {
                        try {
                            if ("en".equalsIgnoreCase(allLocales[i].getLanguage())) {
                                langAvail = textToSpeech.isLanguageAvailable(allLocales[i]);
                                if (langAvail == TextToSpeech.LANG_MISSING_DATA) {
                                    isDataMissing = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }

                // installTTSData does nothing unless the user asked for TTS, so a plain init never
                // opens the installer.
                if (isDataMissing) {
                    installTTSData();
                }
                isToLanguageTTSAvailable = (toLocale != null);
                isFromLanguageTTSAvailable = (fromLocale != null);
                // Records when the engine last initialised successfully.
                sharedPreferences.edit().putLong("KEY_TTS_INIT_TIME", System.currentTimeMillis()).commit();
            } else {
                // A failed init status takes the install path too.
                installTTSData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void installTTSData() {
        try {
            if (isTTSRequested) {
                // Installing voice data needs a network, so when offline it offers the wireless
                // settings instead.
                if (Utils.isDeviceOnline(mActivity)) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    mActivity.startActivity(installIntent);
                } else {
                    showOfflineAlert();
                }
            }
        } catch (Exception e) {
            LogUtils.log(mActivity, e);
        }
    }

    public boolean isFromLanguageTTSAvailable() {
        return isFromLanguageTTSAvailable;
    }

    public boolean isToLanguageTTSAvailable() {
        return isToLanguageTTSAvailable;
    }

    /**
     * A device with no activity for ACTION_CHECK_TTS_DATA throws ActivityNotFoundException, which
     * shows the not-supported message instead of being logged.
     */
    public void checkTTSEngine() {
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            ttsActivityResultLauncher.launch(checkIntent);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                Utils.showAlertMessage(mActivity, mActivity.getString(R.string.pronounce_not_supported));
            } else {
                LogUtils.log(mActivity, e);
            }
        }
    }

    public final void onTTSActivityResult(int resultCode, Intent data) {
        try {
            // Any result other than CHECK_VOICE_DATA_PASS, including a cancelled check, goes to
            // installTTSData.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // The engine is created only after the data check passes. onInit on this object
                // then builds the locale lists. An engine from an earlier check is shut down first.
                if (textToSpeech != null) {
                    textToSpeech.shutdown();
                }
                textToSpeech = new TextToSpeech(mActivity, this);
            } else {
                installTTSData();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Choosing yes opens wireless settings, and choosing no just closes the dialog.
     */
    public void showOfflineAlert() {
        Utils.showAlertMessage(mActivity, mActivity.getString(R.string.go_online_request),
                mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int botton) {
                        try {
                            mActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }, mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int botton) {
                    }
                });
    }

    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    /**
     * Pressing OK sets isTTSRequested before rerunning the check, so a failing result then leads
     * on to the installer.
     */
    public void showCheckTTSEngineAlert() {
        Utils.showAlertMessage(mActivity, mActivity.getString(R.string.message_install_tts_engine),
                mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int botton) {
                        isTTSRequested = true;
                        checkTTSEngine();
                    }
                });
    }

    /**
     * Uses the English locale when isEnglish is true and the target locale otherwise. It speaks
     * only when the engine reports that locale as available, and otherwise it shows the install
     * alert or does nothing.
     */
    public void speak(String message, boolean isEnglish) {
        try {
            if (isEnglish) {
                // Locale.ENGLISH keeps the lowercasing independent of the device's default locale.
                message = message.toLowerCase(Locale.ENGLISH);
            }

            TextToSpeech tempTextToSpeech = getTextToSpeech();
            Locale ttsLocale = ((isEnglish) ? fromLocale : toLocale);

            if (tempTextToSpeech != null && ttsLocale != null) {
                // Starts as not supported, so an exception from the availability query leads to
                // neither branch below and nothing is spoken.
                int langAvail = TextToSpeech.LANG_NOT_SUPPORTED;
                try {
                    langAvail = tempTextToSpeech.isLanguageAvailable(ttsLocale);
                } catch (Exception e) {
                }
                if (langAvail == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || langAvail == TextToSpeech.LANG_AVAILABLE || langAvail == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    tempTextToSpeech.setLanguage(ttsLocale);
                    final AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                    final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    final int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                    // The preference defaults to true, which speaks at the current media volume
                    // without changing it.
                    if (sharedPreferences.getBoolean("KEY_MEIDA_VOLUME_AS_TTS", true)) {
                        // Integer percentage of the maximum. Example: volume 7 of 15 gives 46,
                        // which is in the band, so it speaks directly, while 2 of 15 gives 13 and
                        // opens the volume popup. A maximum of 0 throws ArithmeticException, which
                        // the outer catch logs.
                        int currentVolumePercentage = curVolume * 100 / maxVolume;
                        int lastTTSVolumePercentage = sharedPreferences.getInt("VOLUME_PERCENT", 0);
                        // The 33 to 85 band is inclusive. A volume outside it still speaks
                        // directly if it equals the percentage last saved under VOLUME_PERCENT.
                        if ((currentVolumePercentage >= 33 && currentVolumePercentage <= 85) || lastTTSVolumePercentage == currentVolumePercentage) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                            // QUEUE_FLUSH drops any utterance still queued or playing before this
                            // one.
                            tempTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, bundle, null);
                        } else {
                            Utils.showTTSVolumePopup(mActivity, sharedPreferences, am, tempTextToSpeech, "VOLUME_PERCENT", message, currentVolumePercentage, maxVolume);
                        }
                    } else {
                        // Captured only while idle, so a call that interrupts speech keeps the
                        // volume from before the first call and not the raised one.
                        if (!tempTextToSpeech.isSpeaking()) {
                            initialVolume = curVolume;
                        }
                        // Restore the original media volume once speaking is done
                        tempTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onDone(String s) {
                                try {
                                    if (initialVolume >= 0) {
                                        am.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);
                                    }
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onError(String s) {
                            }

                            @Override
                            public void onStart(String s) {
                            }
                        });
                        // Clamped to 0 to 100 with a default of 50. Example: maximum 15 and 50
                        // gives 750 / 100.0 = 7.5, which rounds to 8.
                        int ttsVolume = Math.min(100, Math.max(0, sharedPreferences.getInt("KEY_TTS_VOLUME", 50)));
                        int newVolume = Math.round(maxVolume * ttsVolume / 100.0f);
                        // Volume is raised or lowered before speaking, and onDone puts
                        // initialVolume back once the utterance finishes.
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                        Bundle bundle = new Bundle();
                        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                        // Passes an utterance id so the progress callbacks can refer to this
                        // utterance.
                        tempTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, bundle, "android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
                    }

                } else if (langAvail == TextToSpeech.LANG_MISSING_DATA) {
                    showCheckTTSEngineAlert();
                }
            } else {
                // Reached when there is no engine yet or no locale was found for that side.
                showCheckTTSEngineAlert();
            }
        } catch (Exception e) {
            LogUtils.log(mActivity, e);
        }
    }

}
