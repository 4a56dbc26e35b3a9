/*
 * Wraps one greenDAO database in a session that owns the DAOs for weight entries, drink types and
 * drink events. The constructor copies each DAO's configuration from the shared map and gives each
 * copy an identity scope of the requested type. It then builds each DAO on its copy and registers
 * it under its entity class, so the base session can route generic entity calls. The getters
 * return these same instances for as long as the session lives.
 */
package drink.water.data_greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig weightEventDaoConfig;
    private final DaoConfig drinkTypeDaoConfig;
    private final DaoConfig drinkEventDaoConfig;

    private final WeightEventDao weightEventDao;
    private final DrinkTypeDao drinkTypeDao;
    private final DrinkEventDao drinkEventDao;

    /**
     * The map must hold an entry for each of the three DAO classes; a missing one makes get return
     * null and the clone call throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Working on a clone means initIdentityScope changes only this session's configuration,
        // not the entry in the shared map that other sessions also clone.
        weightEventDaoConfig = daoConfigMap.get(WeightEventDao.class).clone();
        weightEventDaoConfig.initIdentityScope(type);

        drinkTypeDaoConfig = daoConfigMap.get(DrinkTypeDao.class).clone();
        drinkTypeDaoConfig.initIdentityScope(type);

        drinkEventDaoConfig = daoConfigMap.get(DrinkEventDao.class).clone();
        drinkEventDaoConfig.initIdentityScope(type);

        weightEventDao = new WeightEventDao(weightEventDaoConfig, this);
        drinkTypeDao = new DrinkTypeDao(drinkTypeDaoConfig, this);
        drinkEventDao = new DrinkEventDao(drinkEventDaoConfig, this);

        // Registering maps each entity class to its DAO, which is how the base session finds the
        // right DAO when handed an entity object rather than a specific DAO.
        registerDao(WeightEvent.class, weightEventDao);
        registerDao(DrinkType.class, drinkTypeDao);
        registerDao(DrinkEvent.class, drinkEventDao);
    }

    public WeightEventDao getWeightEventDao() {
        return weightEventDao;
    }

    public DrinkTypeDao getDrinkTypeDao() {
        return drinkTypeDao;
    }

    public DrinkEventDao getDrinkEventDao() {
        return drinkEventDao;
    }
}
