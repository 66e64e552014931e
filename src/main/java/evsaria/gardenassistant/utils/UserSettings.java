package evsaria.gardenassistant.utils;

/**
 * Body of the settings/update call (GardenAssistantService.updateSettings). The app keeps no
 * settings of its own there yet, so it carries no fields.
 */
public class UserSettings {
}
