/*
 * Shows coach-mark prompts that point at views of an activity, and records in the app preferences
 * which tips have been seen. Each tip goes through showTapTargetPrompt, which checks a per-tip
 * flag, sets that flag before showing the prompt, and can run a follow-up when the prompt closes.
 * The dashboard tour chains those follow-ups, so the login, garden, plants, tasks, weather and
 * frost cards are explained one after another. Between steps the scroll view is moved so each
 * target is on screen. The extensions tip waits until the dashboard flag has been set.
 */
package evsaria.gardenassistant.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import evsaria.foundations.data.AuthManager;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class OnBoardingHelper {

    private static final String COMPLETED_ONBOARDING_VERSION_200                    = "COMPLETED_ONBOARDING_VERSION_200_PREF";
    /**
     * Keys of boolean app preferences, one per tip; an absent key reads as false, which means the
     * tip is still to be shown.
     */
    private static final String COMPLETED_ONBOARDING_ADD_PLANT_PREF                 = "COMPLETED_ONBOARDING_ADD_PLANT_PREF";
    private static final String COMPLETED_ONBOARDING_ADD_GARDEN_INVITATION_PREF     = "COMPLETED_ONBOARDING_ADD_GARDEN_INVITATION_PREF";
    private static final String COMPLETED_ONBOARDING_DASHBOARD_PREF                 = "COMPLETED_ONBOARDING_DASHBOARD_PREF";
    private static final String COMPLETED_ONBOARDING_EMAIL_SETUP_PREF               = "COMPLETED_ONBOARDING_EMAIL_SETUP_PREF";
    private static final String COMPLETED_ONBOARDING_EXTENSIONS_PREF                = "COMPLETED_ONBOARDING_EXTENSIONS_PREF";

    // forceShow: show even if the tip was already completed; runIfCompleted: run onFinalClick when the tip is skipped
    private static void showTapTargetPrompt(final Activity activity, int target, final String preference, String title, String description, final Runnable onFinalClick, boolean forceShow, boolean runIfCompleted, int icon) {

        // A tip is shown when its flag is unset, or in any case when forceShow is true. The
        // dashboard tour passes forceShow for each step after the garden step, because the garden
        // step has already set the shared dashboard flag.
        if (!App.getPreferences().getBoolean(preference, false) || forceShow) {
            MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(target)
                    .setPrimaryText(title)
                    .setSecondaryText(description)
                    .setCaptureTouchEventOnFocal(true)
                    .setBackgroundColour(App.getAppContext().getResources().getColor(R.color.colorAccent))
                    .setAnimationInterpolator(new FastOutSlowInInterpolator());

            // Zero or a negative value means no icon, so the tips that pass 0 leave the builder's
            // icon unset.
            if (icon > 0)
                builder.setIcon(icon);

            if (onFinalClick != null) {
                builder.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // Both closing states continue the chain, so the next tip follows whether
                        // the prompt finishes or is dismissed.
                        if (state == MaterialTapTargetPrompt.STATE_DISMISSED || state == MaterialTapTargetPrompt.STATE_FINISHED) {
                            onFinalClick.run();
                        }
                    }
                });
            }

            // The flag is written before the prompt appears, so a tip counts as seen once it is
            // displayed, even if the user never closes it.
            App.getPreferences().putBoolean(preference, true);
            builder.show();
        } else if (runIfCompleted)
            onFinalClick.run();
    }

    /**
     * One-shot tip with no follow-up and no icon; target is the id of the view the prompt points
     * at.
     */
    public static void showAddPlantTip(final Activity activity, int target) {
        showTapTargetPrompt(activity, target, COMPLETED_ONBOARDING_ADD_PLANT_PREF, activity.getResources().getString(R.string.onboarding_add_plant_title), activity.getResources().getString(R.string.onboarding_add_plant_details), null, false, false, 0);
    }

    public static void showAddGardenInvitationTip(final Activity activity, int target) {
        showTapTargetPrompt(activity, target, COMPLETED_ONBOARDING_ADD_GARDEN_INVITATION_PREF, activity.getResources().getString(R.string.onboarding_add_garden_invitation_title), activity.getResources().getString(R.string.onboarding_add_garden_invitation_details), null, false, false, 0);
    }

    public static void showExtensionsTip(final Activity activity, int target) {
        // Waits for the dashboard flag. That flag is set as soon as the tour's garden step is
        // displayed, so the extensions tip never appears before the dashboard tour has started.
        if (App.getPreferences().getBoolean(COMPLETED_ONBOARDING_DASHBOARD_PREF, false)) {
            showTapTargetPrompt(activity, target, COMPLETED_ONBOARDING_EXTENSIONS_PREF, activity.getResources().getString(R.string.onboarding_extensions_title), activity.getResources().getString(R.string.onboarding_extensions_details), null, false, false, R.drawable.addon);
        }
    }

    /**
     * The steps are built as Runnables in reverse order because each lambda captures the step that
     * follows it, and a local must be declared before a lambda can use it. They run in this order:
     * login (or straight to garden), garden, plants, tasks, weather, frost, and finally a scroll
     * back to the garden card.
     */
    public static void showDashboardtTips(final Activity activity, final ScrollView scrollView, final boolean isShared) {

        final Runnable showGardenCard = () -> {
            View gardenCard = scrollView.findViewById(R.id.dashboard_card_garden);
            // Last step, run after the frost prompt closes: it scrolls to the bottom edge of the
            // garden card and shows no prompt.
            scrollView.smoothScrollTo(0, gardenCard.getBottom());
        };
        final Runnable showFrostCard = () -> {
            {
                View frostCard = scrollView.findViewById(R.id.dashboard_card_frost);
                // Jumps at once rather than smoothly, so the scroll is done before the prompt for
                // the icon inside this card is built; the weather step does the same.
                scrollView.scrollTo(0, frostCard.getBottom());
                showTapTargetPrompt(activity, R.id.dashboard_card_frost_icon, COMPLETED_ONBOARDING_DASHBOARD_PREF, activity.getResources().getString(R.string.onboarding_dashboard_frost_title), activity.getResources().getString(R.string.onboarding_dashboard_frost_details), showGardenCard, true, false, 0);
            }
        };
        final Runnable showWeatherCard = () -> {
            {
                View weatherCard = scrollView.findViewById(R.id.dashboard_card_weather);
                scrollView.scrollTo(0, weatherCard.getBottom());
                showTapTargetPrompt(activity, R.id.dashboard_card_weather_icon, COMPLETED_ONBOARDING_DASHBOARD_PREF, activity.getResources().getString(R.string.onboarding_dashboard_weather_title), activity.getResources().getString(R.string.onboarding_dashboard_weather_details), showFrostCard, true, false, 0);
            }
        };
        final Runnable showTasksCard = () -> showTapTargetPrompt(activity, R.id.dashboard_card_tasks_icon, COMPLETED_ONBOARDING_DASHBOARD_PREF, activity.getResources().getString(R.string.onboarding_dashboard_tasks_title), activity.getResources().getString(R.string.onboarding_dashboard_tasks_details), showWeatherCard, true, false, 0);
        final Runnable showPlantsCard = () -> showTapTargetPrompt(activity, R.id.dashboard_card_plants_icon, COMPLETED_ONBOARDING_DASHBOARD_PREF, activity.getResources().getString(R.string.onboarding_dashboard_plants_title), activity.getResources().getString(R.string.onboarding_dashboard_plants_details), showTasksCard, true, false, 0);
        final Runnable showGardenCardDetails = () -> {
            // Shared gardens get a different explanation text under the same title.
            int stringRes = isShared ? R.string.onboarding_dashboard_garden_shared_details : R.string.onboarding_dashboard_garden_details;
            // This is the only dashboard step without forceShow. If the dashboard flag is already
            // set, nothing is shown and the chain ends here, so a finished tour is not repeated.
            // Showing this step sets the flag that the later forced steps rely on.
            showTapTargetPrompt(activity, R.id.dashboard_card_garden_icon, COMPLETED_ONBOARDING_DASHBOARD_PREF, activity.getResources().getString(R.string.onboarding_dashboard_garden_title), activity.getResources().getString(stringRes), showPlantsCard, false, false, 0);
        };
        final Runnable showLoginCard = () -> {
            // Returns to the top of the dashboard before the first prompt.
            scrollView.smoothScrollTo(0, 0);
            // A logged-in user who is not in the guest role skips the login tip and starts at the
            // garden card. Otherwise the login tip uses its own flag with runIfCompleted, so once
            // that tip has been seen the tour still moves straight on to the garden card.
            if (AuthManager.getInstance().getLoggedUser() != null && !AuthManager.getInstance().getLoggedUser().isInRole("guest"))
                showGardenCardDetails.run();
            else
                showTapTargetPrompt(activity, R.id.action_app_login, COMPLETED_ONBOARDING_EMAIL_SETUP_PREF, activity.getResources().getString(R.string.onboarding_login_title), activity.getResources().getString(R.string.onboarding_login_details), showGardenCardDetails, false, true, R.drawable.login);
        };

        showLoginCard.run();
    }
}
