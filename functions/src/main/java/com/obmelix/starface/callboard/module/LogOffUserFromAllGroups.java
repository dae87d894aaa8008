/*
 * Logs a user off from every group in which they are currently available by clearing the available
 * flag and saving each changed group setting. It outputs the account ids of exactly those groups.
 * A negative user id only logs an error and changes nothing.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.GroupHandler;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;
import de.vertico.starface.persistence.databean.core.GroupUserSetting;
import de.vertico.starface.persistence.databean.core.Person;

import java.util.ArrayList;
import java.util.List;

@Function(visibility = Visibility.Private)
public class LogOffUserFromAllGroups implements IBaseExecutable {

    /**
     * Account id of the user. It is resolved to a Person, and that person's id is what group
     * settings are looked up by.
     */
    @InputVar(label = "User", type = VariableType.STARFACE_USER)
    public int user = -1;

    /**
     * Filled only with groups where the user was available and has just been set unavailable;
     * groups already unavailable are not listed.
     */
    @OutputVar(label = "GroupIds", description = "List of groupIds the user belongs to")
    public List<Integer> groupIds = new ArrayList<>();

    @Override
    public void execute(IRuntimeEnvironment context) {
        // Covers the default of -1; the output list stays empty.
        if (user < 0) {
            context.getLog().error("Provide an actual user!");
            return;
        }

        final PersonAndAccountHandler pac = context.provider().fetch(PersonAndAccountHandler.class);
        final Person person = pac.getPersonByAccountid(user);

        final GroupHandler groupHandler = context.provider().fetch(GroupHandler.class);
        final List<GroupUserSetting> groupUserSettingList = groupHandler.getGroupUserSettingListForUserId(person.getId());

        for (GroupUserSetting groupUserSetting : groupUserSettingList) {
            final boolean loggedIn = groupUserSetting.isAvailable();
            // Only settings that actually change are saved and reported, so a second run reports
            // nothing.
            if (loggedIn) {
                groupUserSetting.setAvailable(false);
                groupHandler.saveGroupUserSetting(groupUserSetting);
                groupIds.add(groupUserSetting.getGroup().getAccountId());
            }
        }

    }
}
