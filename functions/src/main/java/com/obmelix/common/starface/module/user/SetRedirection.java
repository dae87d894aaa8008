/*
 * For each internal and external phone number of one account, loads that account's redirect
 * settings for the number, keeps those that have a non-empty destination and match the chosen
 * forward case, and switches them on or off according to the active flag. Each changed setting is
 * saved straight away. execute must fill the shared fields log and redirectBO before either helper
 * runs, because both helpers read them. A failed save of one setting is logged and does not stop
 * the rest.
 */
package com.obmelix.common.starface.module.user;

import de.starface.bo.RedirectBusinessObject;
import de.starface.integration.uci.java.v30.exceptions.UciException;
import de.starface.integration.uci.java.v30.types.RedirectSetting;
import de.starface.integration.uci.java.v30.values.RedirectSettingType;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.functions.callHandling.call.PerformForwardForPhoneNumber;
import de.vertico.starface.persistence.connector.CATConnectorPGSQL;
import de.vertico.starface.persistence.databean.core.PhoneNumberBean;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;

@Function
public class SetRedirection implements IBaseExecutable {

    /**
     * Account whose numbers are read; it is also passed to the business object when settings are
     * fetched and saved.
     */
    @InputVar(type = VariableType.STARFACE_ACCOUNT)
    public int accountId;

    /**
     * Mapped in execute to the RedirectSettingType that settings are filtered by.
     */
    @InputVar(description = "Forward case to use")
    public PerformForwardForPhoneNumber.ForwardCase forwardCase = PerformForwardForPhoneNumber.ForwardCase.Always;

    /**
     * Written to the enabled flag of every matching setting; only that flag is changed by this
     * code.
     */
    @InputVar(label = "Enable forward", type = VariableType.BOOLEAN)
    public boolean active = true;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        context.getLog().debug("start");
        // These two fields are set here because setRedirection and setRedirectSettingEnabled read
        // them, so they must be set before the loop.
        log = context.getLog();
        redirectBO = context.provider().fetch(RedirectBusinessObject.class);
        CATConnectorPGSQL catConnector = context.provider().fetch(CATConnectorPGSQL.class);
        List<PhoneNumberBean> numbers = catConnector.getIntAndExtNumberList4AccountId(accountId, true);
        for (PhoneNumberBean phoneNumberBean : numbers) {
            int phoneNumberId = phoneNumberBean.getId();
            // A ForwardCase other than these three throws, which ends execute and leaves the
            // remaining numbers unchanged.
            switch (forwardCase) {
                case Always:
                    setRedirection(phoneNumberId, RedirectSettingType.ALWAYS);
                    break;
                case Busy:
                    setRedirection(phoneNumberId, RedirectSettingType.BUSY);
                    break;
                case Timeout:
                    setRedirection(phoneNumberId, RedirectSettingType.TIMEOUT);
                    break;
                default:
                    throw new RuntimeException();
            }
        }
    }

    /**
     * The updates happen as a side effect of peek while collect drains the stream, so the terminal
     * collect is what makes them run. The null checks come before getDestination and isEmpty so
     * neither is called on null. Example: settings ALWAYS to "123" and BUSY to "" with type BUSY
     * leave nothing to update.
     */
    private List<RedirectSetting> setRedirection(final int phoneNumberId, final RedirectSettingType type) {
        List<RedirectSetting> redirectSettings = redirectBO.getRedirectSettingsForAccountIdAndPhoneNumber(accountId, phoneNumberId);
        return redirectSettings.stream()
                .filter(Objects::nonNull)
                .filter(redirectSetting -> redirectSetting.getDestination() != null)
                .filter(redirectSetting -> !redirectSetting.getDestination().isEmpty())
                .filter(redirectSetting -> redirectSetting.getType().equals(type))
                .peek(this::setRedirectSettingEnabled)
                .collect(Collectors.toList());
    }

    private void setRedirectSettingEnabled(RedirectSetting redirectSetting) {
        log.debug("Set " + redirectSetting.getType() + " redirect " + active + " for number " + redirectSetting.getCalledNumber());
        redirectSetting.setEnabled(active);
        // A UciException is logged, and the stream moves on to the next setting.
        try {
            redirectBO.setRedirectSetting(accountId, redirectSetting);
        } catch (UciException e) {
            log.error("An error has occurred during updating of redirect activation " + redirectSetting, e);
        }
    }

    private RedirectBusinessObject redirectBO;
    private Log log;

}
