package app.web;

import collections.ListFactory;
import collections.ListOps;
import collections.ListSizes;
import collections.MapSizes;
import pairs.HeaderPair;
import text.StringUtils;
import text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.sequences.Sequence;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class AssetUrlMapper {

    public static final Regex emptyKeyA = new Regex("");
    public static final Regex emptyKeyB = new Regex("");

    // Request path (lower case) to asset path, replaced as a whole by loadTableIndex.
    public static volatile Object tableIndex = MapsKt.emptyMap();

    private static final String DATA_ORIGIN = "https://static-assets.example";

    // Lower-case table file path to its original spelling.
    public static final LinkedHashMap<String, String> TABLE_FILE_INDEX;

    static {
        Iterable<String> tableFileNames = ListFactory.asList(new String[] {
                "table-legacy/BulletInfo.lua",
                "table-legacy/ExpForLevelUp.dat",
                "table-legacy/Hongkong/LicenseText.dat",
                "table-legacy/Online/CharInfo/Character List.txt",
                "table-legacy/Online/CharInfo/CharInfo.lua",
                "table-legacy/Online/CharInfo/FieldHeroInfo.txt",
                "table-legacy/Online/CharInfo/MercenaryInfo.txt",
                "table-legacy/Online/Quest/quest.txt",
                "table-legacy/Online/Village/Structure Placement.txt",
                "table-legacy/Taiwan/GameText.dat",
                "table-legacy/Taiwan/HelpText.dat",
                "table-legacy/Taiwan/OnlineText.dat",
                "table-legacy/Taiwan/QuestText.dat",
                "table-legacy/Test_ExpForLevelUp.dat",
                "table/_ServiceVersion.txt",
                "table/BulletInfo.lua",
                "table/CastleType.txt",
                "table/China/_ReadMe_Version.txt",
                "table/China/CharIntroductionText.dat",
                "table/China/ErrorText.dat",
                "table/China/GameFontInfo.dat",
                "table/China/GameText.dat",
                "table/China/HelpText.dat",
                "table/China/LicenseText.dat",
                "table/China/NameFilterInfo.dat",
                "table/China/ObjectMarkText.dat",
                "table/China/OnlineFontInfo.dat",
                "table/China/OnlineText.dat",
                "table/China/QuestText.dat",
                "table/China/RetailPivot.json",
                "table/China/run.dat",
                "table/China/ServiceListInfo.dat",
                "table/China/SlanderFilterInfo.dat",
                "table/cpp/EnumData/Data_Character.xls.json",
                "table/EffectSound.txt",
                "table/ErrorText_Eng.dat",
                "table/ExpForLevelUp.dat",
                "table/fnt.txt",
                "table/welmemex_monsters_all.txt",
                "table/GuildExp.txt",
                "table/Hongkong/_ReadMe_Version.txt",
                "table/Hongkong/CharIntroductionText.dat",
                "table/Hongkong/ErrorText.dat",
                "table/Hongkong/GameFontInfo.dat",
                "table/Hongkong/GameText.dat",
                "table/Hongkong/HelpText.dat",
                "table/Hongkong/LicenseText.dat",
                "table/Hongkong/NameFilterInfo.dat",
                "table/Hongkong/ObjectMarkText.dat",
                "table/Hongkong/OnlineFontInfo.dat",
                "table/Hongkong/OnlineText.dat",
                "table/Hongkong/QuestText.dat",
                "table/Hongkong/run.dat",
                "table/Hongkong/ServiceListInfo.dat",
                "table/Hongkong/SlanderFilterInfo.dat",
                "table/hq.cfg",
                "table/ImgFile.txt",
                "table/Indonesia/_ReadMe_Version.txt",
                "table/Indonesia/CharIntroductionText.dat",
                "table/Indonesia/GameFontInfo.dat",
                "table/Indonesia/GameText.dat",
                "table/Indonesia/HelpText.dat",
                "table/Indonesia/LauncherSetting.dat",
                "table/Indonesia/LicenseText.dat",
                "table/Indonesia/NameFilterInfo.dat",
                "table/Indonesia/ObjectMarkText.dat",
                "table/Indonesia/OnlineFontInfo.dat",
                "table/Indonesia/OnlineText.dat",
                "table/Indonesia/QuestText.dat",
                "table/Indonesia/run.dat",
                "table/Indonesia/ServiceListInfo.dat",
                "table/Indonesia/SlanderFilterInfo.dat",
                "table/InfoBullet.txt",
                "table/InfoSmoke.txt",
                "table/IntroInfo.txt",
                "table/Japan/_ReadMe_Version.txt",
                "table/Japan/CharIntroductionText.dat",
                "table/Japan/ErrorText.dat",
                "table/Japan/GameFontInfo.dat",
                "table/Japan/GameText.dat",
                "table/Japan/HelpText.dat",
                "table/Japan/LicenseText.dat",
                "table/Japan/NameFilterInfo.dat",
                "table/Japan/ObjectMarkText.dat",
                "table/Japan/OnlineFontInfo.dat",
                "table/Japan/OnlineText.dat",
                "table/Japan/QuestText.dat",
                "table/Japan/RetailPivot.json",
                "table/Japan/run.dat",
                "table/Japan/ServiceListInfo.dat",
                "table/Japan/SlanderFilterInfo.dat",
                "table/JsonMagicIndexList.txt",
                "table/Korea/_ReadMe_Version.txt",
                "table/Korea/CharIntroductionText.dat",
                "table/Korea/ErrorText.dat",
                "table/Korea/GameFontInfo.dat",
                "table/Korea/GameText.dat",
                "table/Korea/HelpText.dat",
                "table/Korea/LicenseText.dat",
                "table/Korea/NameFilterInfo.dat",
                "table/Korea/ObjectMarkText.dat",
                "table/Korea/OnlineFontInfo.dat",
                "table/Korea/OnlineText.dat",
                "table/Korea/QuestText.dat",
                "table/Korea/Run.dat",
                "table/Korea/Run_Test_HR.dat",
                "table/Korea/Run_Test_IN.dat",
                "table/Korea/ServiceListInfo.dat",
                "table/Korea/SlanderFilterInfo.dat",
                "table/LegendGeneralList.txt",
                "table/MapIndex.txt",
                "table/MapIndexForAddedInfo.txt",
                "table/MapNPC.txt",
                "table/MapPosition.txt",
                "table/MapStore.txt",
                "table/minning.txt",
                "table/NewBlkType.txt",
                "table/NewBlkType.txt.fixed",
                "table/NewBlkType.txt11",
                "table/Online/_Changed_Version.txt",
                "table/Online/Add_Credit.txt",
                "table/Online/Battle/FormationEffect.txt",
                "table/Online/Battle/FormationList.txt",
                "table/Online/Battle/FormationSPRURL.txt",
                "table/Online/BattleMap/323220102001.map",
                "table/Online/BattleMap/323220103001.map",
                "table/Online/BattleMap/323220302001.map",
                "table/Online/BattleMap/323220303001.map",
                "table/Online/BattleMap/323220605001.map",
                "table/Online/BattleMap/323220606001.map",
                "table/Online/BattleMap/404020502001.map",
                "table/Online/BattleMap/404020604001.map",
                "table/Online/BattleMap/404040101001.map",
                "table/Online/BattleMap/404040103001.map",
                "table/Online/BattleMap/404040401001.map",
                "table/Online/BattleMap/404040403001.map",
                "table/Online/BattleMap/404040502001.map",
                "table/Online/BattleMap/404040502002.map",
                "table/Online/BattleMap/404040502003.map",
                "table/Online/BattleMap/404040604001.map",
                "table/Online/BattleMap/404040604002.map",
                "table/Online/BattleMap/404040604003.map",
                "table/Online/BattleMap/404040605001.map",
                "table/Online/BattleMap/404040605002.map",
                "table/Online/BattleMap/404040606001.map",
                "table/Online/BattleMap/404040606002.map",
                "table/Online/BattleMap/404040701001.map",
                "table/Online/BattleMap/404040701002.map",
                "table/Online/BattleMap/404040701003.map",
                "table/Online/BattleMap/404040703001.map",
                "table/Online/BattleMap/404040703002.map",
                "table/Online/BattleMap/404040703003.map",
                "table/Online/BattleMap/404080203002.map",
                "table/Online/BattleMap/404080502001.map",
                "table/Online/BattleMap/404080502002.map",
                "table/Online/BattleMap/404080604001.map",
                "table/Online/BattleMap/404080604002.map",
                "table/Online/BattleMap/404080604003.map",
                "table/Online/BattleMap/404080605001.map",
                "table/Online/BattleMap/404080605002.map",
                "table/Online/BattleMap/404080606001.map",
                "table/Online/BattleMap/404080606002.map",
                "table/Online/BattleMap/404080701001.map",
                "table/Online/BattleMap/404080701002.map",
                "table/Online/BattleMap/404080703001.map",
                "table/Online/BattleMap/606080101001.map",
                "table/Online/BattleMap/606080101002.map",
                "table/Online/BattleMap/606080103001.map",
                "table/Online/BattleMap/606080601001.map",
                "table/Online/BattleMap/mudojang1.map",
                "table/Online/BattleMap/mudojang2.map",
                "table/Online/CharInfo/AttackAtbInfo.lua",
                "table/Online/CharInfo/BattleMenuItem.txt",
                "table/Online/CharInfo/Character List.txt",
                "table/Online/CharInfo/CharAniInfo.txt",
                "table/Online/CharInfo/CharAttr1.txt",
                "table/Online/CharInfo/CharAttr2.txt",
                "table/Online/CharInfo/CharAttr3.txt",
                "table/Online/CharInfo/CharAttr4.txt",
                "table/Online/CharInfo/CharCode.txt",
                "table/Online/CharInfo/CharInfo.lua",
                "table/Online/CharInfo/CharInfo.txt",
                "table/Online/CharInfo/FieldHeroInfo.txt",
                "table/Online/CharInfo/General_list.txt",
                "table/Online/CharInfo/GeneralListEx.txt",
                "table/Online/CharInfo/GradeForCredit.txt",
                "table/Online/CharInfo/LevelMark.txt",
                "table/Online/CharInfo/MercenaryInfo.txt",
                "table/Online/CharInfo/SiegeUnitTable.txt",
                "table/Online/CharInfo/SiegeUnitTableCalcHP.txt",
                "table/Online/CharInfo/SiegeUnitTableCalcMP.txt",
                "table/Online/CharInfo/skill.txt",
                "table/Online/CharInfo/SkillDamgeFormula.lua",
                "table/Online/CharInfo/SkillInfo.lua",
                "table/Online/CharInfo/SoldierUp.txt",
                "table/Online/CharInfo/StarsItem.txt",
                "table/Online/Collection/ArcheologyStat.txt",
                "table/Online/Collection/gogohak.txt",
                "table/Online/Collection/gogohak_battle_drop.txt",
                "table/Online/Collection/gogohak_box.txt",
                "table/Online/Collection/gogohak_reward.txt",
                "table/Online/Constellation/BattleStarItem.txt",
                "table/Online/Constellation/constellation_createitem.txt",
                "table/Online/Constellation/constellationItem.txt",
                "table/Online/Constellation/constellationLayout.txt",
                "table/Online/Constellation/ExChange.txt",
                "table/Online/Cursor/CursorImage.dat",
                "table/Online/Cursor/CursorInfo.dat",
                "table/Online/Field Monster.extra.json",
                "table/Online/Field Monster.txt",
                "table/Online/Field_Monster.freeger.csv",
                "table/Online/GameOption.txt",
                "table/Online/help.txt",
                "table/Online/Item/accessary.txt",
                "table/Online/Item/animal.txt",
                "table/Online/Item/ARMOR.txt",
                "table/Online/Item/CreatureItem.txt",
                "table/Online/Item/Dress.txt",
                "table/Online/Item/element.txt",
                "table/Online/Item/Facility.txt",
                "table/Online/Item/food.txt",
                "table/Online/Item/FormationCreateItem.txt",
                "table/Online/Item/Imperium.txt",
                "table/Online/Item/ItemforField.txt",
                "table/Online/Item/liquor.txt",
                "table/Online/Item/medicine.txt",
                "table/Online/Item/monsters.txt",
                "table/Online/Item/SilkRoadItem.txt",
                "table/Online/Item/Special.txt",
                "table/Online/Item/specific.txt",
                "table/Online/Item/StarsItem.txt",
                "table/Online/Item/tool.txt",
                "table/Online/Item/trade.txt",
                "table/Online/Item/weapon.txt",
                "table/Online/Item/Weapon_process.txt",
                "table/Online/JohapChar/Text/Armor.txt",
                "table/Online/JohapChar/Text/Attack.txt",
                "table/Online/JohapChar/Text/Helmet.txt",
                "table/Online/JohapChar/Text/Horse.txt",
                "table/Online/JohapChar/Text/Humen.txt",
                "table/Online/JohapChar/Text/Saddle.txt",
                "table/Online/JohapChar/Text/Weapon.txt",
                "table/Online/korean.txt",
                "table/Online/Map/MapIndex.txt",
                "table/Online/Map/MapIndexForAddedInfo.txt",
                "table/Online/Map/MapNPC.txt",
                "table/Online/Map/MapNPC_GCS.txt",
                "table/Online/Map/MapPortal.txt",
                "table/Online/Map/MapPosition.txt",
                "table/Online/Map/MapStore.txt",
                "table/Online/Object/Field Object.txt",
                "table/Online/Object/Object.txt",
                "table/Online/OptionSiegeWarfare.txt",
                "table/Online/Quest/InnMercenaryQuest.txt",
                "table/Online/Quest/InnMercenaryQuestData.txt",
                "table/Online/Quest/quest.txt",
                "table/Online/Quest/quest_design_mapping.tsv",
                "table/Online/ShipInfo/ShipInfo.txt",
                "table/Online/ShipInfo/ShipMovePass.txt",
                "table/Online/ShipInfo/ShipMovePath.txt",
                "table/Online/ShipInfo/ShipMovePoint.txt",
                "table/Online/tile-coll.json",
                "table/Online/tiptext.txt",
                "table/Online/unique_spr.txt",
                "table/Online/url.txt",
                "table/Online/Village/Economy.txt",
                "table/Online/Village/Facility.txt",
                "table/Online/Village/Factory.txt",
                "table/Online/Village/FactoryUpgrade.txt",
                "table/Online/Village/FirePosition.txt",
                "table/Online/Village/grade.txt",
                "table/Online/Village/mercenary.txt",
                "table/Online/Village/Profit.txt",
                "table/Online/Village/Structure Placement.txt",
                "table/Online/Village/TicketInfo.txt",
                "table/Online/Village/VillageImagePositionInfo.txt",
                "table/Online/Village/VillageInfo.txt",
                "table/Online/Village/warp.txt",
                "table/OnlineBattleMap.dat",
                "table/OnlineTileSpriteIndex.tmp.txt",
                "table/OnlineTileSpriteIndex.txt",
                "table/ProSkillLevelTable.txt",
                "table/screenPt_plus.dat",
                "table/SeaType.txt",
                "table/ServiceNationInformation.dat",
                "table/Soldier.txt",
                "table/Taiwan/_ReadMe_Version.txt",
                "table/Taiwan/CharIntroductionText.dat",
                "table/Taiwan/ErrorText.dat",
                "table/Taiwan/GameFontInfo.dat",
                "table/Taiwan/GameText.dat",
                "table/Taiwan/HelpText.dat",
                "table/Taiwan/LicenseText.dat",
                "table/Taiwan/NameFilterInfo.dat",
                "table/Taiwan/ObjectMarkText.dat",
                "table/Taiwan/OnlineFontInfo.dat",
                "table/Taiwan/OnlineText.dat",
                "table/Taiwan/QuestText.dat",
                "table/Taiwan/RetailPivot.json",
                "table/Taiwan/run.dat",
                "table/Taiwan/ServiceListInfo.dat",
                "table/Taiwan/SlanderFilterInfo.dat",
                "table/teleport_points.csv",
                "table/Test_ExpForLevelUp.dat",
                "table/TileFile.txt",
                "table/TileFile.txt11",
                "table/UI/ArcheologyStat.json",
                "table/UI/Constellation.json",
                "table/UI/ConstellationShop.json",
                "table/UI/FormationDetailInfo.json",
                "table/VillageImagePositionInfo.txt",
                "table/VillageInfo.txt",
                "table/warp.txt"
        });
        int expectedSize = MapSizes.capacityFor(ListSizes.sizeOrDefault(tableFileNames));
        LinkedHashMap<String, String> index = new LinkedHashMap<>(expectedSize >= 16 ? expectedSize : 16);
        for (String name : tableFileNames) {
            index.put(name.toLowerCase(Locale.ROOT), name);
        }
        TABLE_FILE_INDEX = index;
    }

    public static final Set<String> INDEX_FILE_NAMES =
            SetsKt.setOf(new String[] {"mapviewer-index.json", "textures-index.json"});

    // Lower-case root file name to the name used on the asset host.
    public static final LinkedHashMap<String, String> FILE_ALIASES;

    static {
        HeaderPair[] aliasPairs = {
                new HeaderPair("system.gcs", "system.gcs"),
                new HeaderPair("system.gts", "system.gts"),
                new HeaderPair("korean.gts", "Korean.gts"),
                new HeaderPair("", ""),
                new HeaderPair("welmemex.gcs", "welmemex.gcs")
        };
        LinkedHashMap aliases = new LinkedHashMap<>(MapSizes.capacityFor(5));
        for (int i = 0; i < 5; i++) {
            HeaderPair pair = aliasPairs[i];
            aliases.put(pair.first, pair.second);
        }
        FILE_ALIASES = aliases;
    }

    public static final String stripPrefix(String s, String prefix) {
        return s.substring(prefix.length());
    }

    public static String nonEmptyQuery(String query) {
        if (TextUtils.startsWith(query, "?", false)) {
            query = query.substring(1);
        }
        return query.length() == 0 ? null : query;
    }

    public static boolean isStaticGetRequest(String method, String path, String query)
            throws UnsupportedEncodingException {
        if (!method.equalsIgnoreCase("GET")) {
            return false;
        }
        if (query != null && query.length() != 0) {
            return false;
        }
        String decodedPath = decodePath(path).toLowerCase(Locale.ROOT);
        if (TextUtils.startsWith(decodedPath, "/api/", false)) {
            return false;
        }
        if (decodedPath.equals("/cdn/root/welmemex.gcs")) {
            return false;
        }
        if (TextUtils.startsWith(decodedPath, "/data/", false) && decodedPath.endsWith(".json")) {
            return false;
        }
        return TextUtils.startsWith(decodedPath, "/assets/", false)
                || TextUtils.startsWith(decodedPath, "", false)
                || TextUtils.startsWith(decodedPath, "/map/", false)
                || TextUtils.startsWith(decodedPath, "/data/", false)
                || TextUtils.startsWith(decodedPath, "/new_assets/", false)
                || decodedPath.endsWith("")
                || decodedPath.endsWith("");
    }

    public static String remapRequestPath(String rawPath) {
        String path = StringUtils.substringBefore(rawPath, '?');
        path = StringUtils.substringBefore(path, '#');
        String prefix = "";
        if (!TextUtils.startsWith(path, "", false)) {
            prefix = "/new_assets/";
            if (!TextUtils.startsWith(path, "/new_assets/", false)) {
                return path;
            }
        }
        String relative = StringUtils.removePrefix(prefix, path);
        String normalizedRel = StringUtils.trimChar(
                StringUtils.trim(TextUtils.replaceChar(relative, '\\', '/')).toString(), '/');
        String result;
        String mapped = null;
        if (normalizedRel.length() != 0) {
            String direct = ((Map<String, String>) tableIndex).get(
                    normalizedRel.toLowerCase(Locale.ROOT));
            if (direct != null) {
                result = direct;
            } else {
                List<String> parts = StringUtils.split(normalizedRel, new char[]{});
                // legacy/tile/<dir>/<file> maps onto the legacy tile textures
                if (parts.size() == 4
                        && TextUtils.equalsIgnoreCase(parts.get(0), "legacy")
                        && TextUtils.equalsIgnoreCase(parts.get(1), "tile")) {
                    String dir = parts.get(2);
                    String file = parts.get(3);
                    if (emptyKeyA.matches(dir) && emptyKeyB.matches(file)) {
                        String dirLower = dir.toLowerCase(Locale.ROOT);
                        String fileLower = TextUtils.equalsIgnoreCase(file, "castle3.ytl")
                                ? "CASTLE3.ytl"
                                : file.toLowerCase(Locale.ROOT);
                        mapped = "Assets/Textures/Tiles/Legacy/" + dirLower + "/" + dirLower + "_" + fileLower;
                    } else {
                        mapped = null;
                    }
                } else {
                    mapped = null;
                }
                result = mapped != null ? mapped : relative;
            }
        } else {
            result = relative;
        }
        return result.equals(relative) ? path : prefix + result;
    }

    public static String toLowerPath(String path) {
        String safe = toSafeFilePath(normalizeRequestPath(path));
        if (safe == null) return "";
        return "/" + safe.toLowerCase(Locale.ROOT);
    }

    public static boolean isRangeValid(long start, long end) {
        if (start <= 0L) {
            return end >= 0L;
        }
        return end >= start;
    }

    public static String contentTypeFor(String fileName) {
        String ext = StringUtils.substringAfterLast(fileName, "");
        ext = StringUtils.substringBefore(ext, '?').toLowerCase(Locale.ROOT);
        switch (ext) {
            case "json": return "application/json";
            case "js":
            case "mjs": return "text/javascript; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "svg": return "image/svg+xml";
            case "txt": return "text/plain; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "wasm": return "application/wasm";
            case "png": return "image/png";
            case "webp": return "";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "woff": return "font/woff";
            case "woff2": return "font/woff2";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "ogg": return "audio/ogg";
            default: return "application/octet-stream";
        }
    }

    public static String decodePath(String raw) throws UnsupportedEncodingException {
        String safe = TextUtils.replaceText(raw, "+", "");
        String decoded = URLDecoder.decode(safe, "UTF-8");
        return decoded;
    }

    public static String percentEncode(String path) {
        StringBuilder sb = new StringBuilder(path.length() + 8);
        int i = 0;
        int len = path.length();
        while (i < len) {
            char ch = path.charAt(i);
            if (Character.isLetterOrDigit(ch) || ch == '/' || ch == '-' || ch == '_' || ch == '.' || ch == '~') {
                sb.append(ch);
            } else {
                byte[] utf8 = String.valueOf(ch).getBytes(Charsets.UTF_8);
                int j = 0;
                int utf8Len = utf8.length;
                while (j < utf8Len) {
                    byte b = utf8[j];
                    String hex = String.format("", Arrays.copyOf(new Object[]{b & 255}, 1));
                    sb.append(hex);
                    j++;
                }
            }
            i++;
        }
        String result = sb.toString();
        return result;
    }

    // Each line is "<request path>\t<asset path>"; empty lines and '#' comments are skipped.
    public static void loadTableIndex(String content) {
        Map<String, String> map = new HashMap<>(16000);
        Sequence<String> linesSeq = StringsKt.lineSequence(content);
        Iterator iterator = linesSeq.iterator();
        while (iterator.hasNext()) {
            String line = StringUtils.trim((String) iterator.next()).toString();
            if (line.length() != 0 && !TextUtils.startsWith(line, "#", false)) {
                int sep = StringUtils.indexOf(line, '\t', 0, false, 6);
                if (sep > 0) {
                    String rawKey = line.substring(0, sep);
                    String key = StringUtils.trimChar(
                            StringUtils.trim(TextUtils.replaceChar(rawKey, '\\', '/')).toString(), '/');
                    String rawValue = line.substring(sep + 1);
                    String value = StringUtils.trimChar(
                            StringUtils.trim(TextUtils.replaceChar(rawValue, '\\', '/')).toString(), '/');
                    if (key.length() != 0 && value.length() != 0
                            && !StringUtils.containsText(key, "..") && !StringUtils.containsText(value, "..")) {
                        String lowerKey = key.toLowerCase(Locale.ROOT);
                        map.put(lowerKey, value);
                    }
                }
            }
        }
        tableIndex = map;
    }

    public static String toSafeFilePath(String rawPath) {
        String path = StringUtils.substringBefore(rawPath, '?');
        path = StringUtils.substringBefore(path, '#');
        if (StringUtils.containsChar(path, '\\') || StringUtils.containsChar(path, '\u0000')) return null;
        String decoded;
        try {
            decoded = decodePath(path);
        } catch (Exception e) {
            return null;
        }
        if (StringUtils.containsChar(decoded, '\\') || StringUtils.containsChar(decoded, '\u0000')) return null;
        while (TextUtils.startsWith(decoded, "/", false)) {
            decoded = decoded.substring(1);
        }
        if (decoded.length() == 0) return "index.html";
        List<String> segments = StringUtils.split(decoded, new char[]{});
        if (!segments.isEmpty()) {
            for (String seg : segments) {
                if (seg.length() == 0 || seg.equals(".") || seg.equals("..")) return null;
            }
        }
        return decoded;
    }

    public static String normalizeRequestPath(String rawPath) {
        String remapped = remapRequestPath(rawPath);
        if (TextUtils.startsWith(remapped, "/new_assets/", false)) {
            return "" + StringUtils.removePrefix("/new_assets/", remapped);
        }
        return remapped;
    }

    public static String resolveRemoteUrl(String webOrigin, String rawPath, String query) {
        String base = StringUtils.trimEndChar(webOrigin, '/');
        String remapped = remapRequestPath(rawPath);
        String cleanQuery = query;
        if (cleanQuery.length() <= 0) {
            cleanQuery = "";
            if (StringUtils.containsChar(rawPath, '?')) {
                int qi = StringUtils.indexOf(rawPath, '?', 0, false, 6);
                String queryFromRaw = rawPath;
                if (qi != -1) {
                    queryFromRaw = rawPath.substring(qi + 1, rawPath.length());
                }
                cleanQuery = "?" + StringUtils.substringBefore(queryFromRaw, '#');
            }
        }
        String remotePath;
        String cleanDecoded = StringUtils.substringBefore(remapped, '?');
        cleanDecoded = StringUtils.substringBefore(cleanDecoded, '#');
        if (cleanDecoded.equalsIgnoreCase("/cdn/root/welmemex.gcs")) {
            remotePath = DATA_ORIGIN + "/game-assets/omg.gcs";
        } else {
            String resolved;
            // "resolving" ends with a remote URL; leaving "rejected" means no direct mapping
            resolving: {
                rejected: {
                    String decodedVar;
                    try {
                        decodedVar = decodePath(cleanDecoded);
                    } catch (Exception e) {
                        break rejected;
                    }
                    if (StringUtils.containsChar(decodedVar, '\\') || StringUtils.containsChar(decodedVar, (char) 0)) {
                        break rejected;
                    }
                    List<String> parts = StringUtils.split(decodedVar, new char[]{});
                    if (!parts.isEmpty()) {
                        Iterator<String> iter = parts.iterator();
                        while (iter.hasNext()) {
                            String seg = iter.next();
                            if (".".equals(seg) || "..".equals(seg)) {
                                break rejected;
                            }
                        }
                    }
                    String lower = decodedVar.toLowerCase(Locale.ROOT);
                    String mappedTarget;
                    if (TextUtils.startsWith(lower, "/new_assets/tw/", false)) {
                        mappedTarget = stripPrefix(decodedVar, "/new_assets/");
                    } else if (TextUtils.startsWith(lower, "/assets/table/", false)
                            || TextUtils.startsWith(lower, "/cdn/data/legacy/", false)) {
                        String prefix = TextUtils.startsWith(lower, "/assets/table/", false)
                                ? "/assets/table/" : "/cdn/data/legacy/";
                        String requestedFile = lower.substring(prefix.length());
                        String bareMatch = TABLE_FILE_INDEX.get("table-legacy/" + requestedFile);
                        if (bareMatch == null) {
                            bareMatch = TABLE_FILE_INDEX.get("table/" + requestedFile);
                        }
                        mappedTarget = bareMatch;
                        if (mappedTarget == null) {
                            mappedTarget = "table/" + stripPrefix(decodedVar, prefix);
                        }
                    } else if (TextUtils.startsWith(lower, "", false)) {
                        String requestedFile = StringUtils.removePrefix("", lower);
                        mappedTarget = TABLE_FILE_INDEX.get("table/" + requestedFile);
                        if (mappedTarget == null) {
                            mappedTarget = "table/" + stripPrefix(decodedVar, "");
                        }
                    } else if (TextUtils.startsWith(lower, "/new_assets/table/", false)) {
                        String requestedFile = StringUtils.removePrefix("/new_assets/table/", lower);
                        String bareMatch = TABLE_FILE_INDEX.get("table/" + requestedFile);
                        if (bareMatch == null) {
                            bareMatch = "table/" + stripPrefix(decodedVar, "/new_assets/table/");
                        }
                        mappedTarget = bareMatch;
                    } else if (TextUtils.startsWith(lower, "/new_assets/table-legacy/", false)) {
                        String requestedFile = StringUtils.removePrefix("/new_assets/table-legacy/", lower);
                        String bareMatch = TABLE_FILE_INDEX.get("table-legacy/" + requestedFile);
                        if (bareMatch == null) {
                            bareMatch = "table-legacy/" + stripPrefix(decodedVar, "/new_assets/table-legacy/");
                        }
                        mappedTarget = bareMatch;
                    } else {
                        mappedTarget = null;
                    }
                    if (mappedTarget != null) {
                        resolved = DATA_ORIGIN + "/game-assets/new_assets/" + percentEncode(mappedTarget);
                        break resolving;
                    }
                    if (lower.equals("/assets/mapviewer-index.json") || lower.equals("/data/mapviewer-index.json")) {
                        resolved = DATA_ORIGIN + "/game-assets/new_assets/mapviewer-index.json";
                        break resolving;
                    }
                    Pattern pattern = Pattern.compile("^/(?:assets|new_assets|cdn/root)/([^/]+)$", 66);
                    Matcher matched = pattern.matcher(decodedVar);
                    MatchResult match = matched.matches() ? matched.toMatchResult() : null;
                    if (match != null) {
                        String fileName = match.group(1);
                        String fileNameLower = fileName.toLowerCase(Locale.ROOT);
                        if (fileNameLower.equals("welmemex.gcs")) {
                            resolved = DATA_ORIGIN + "/game-assets/omg.gcs";
                            break resolving;
                        }
                        String aliased = FILE_ALIASES.get(fileNameLower);
                        if (aliased == null) {
                            aliased = INDEX_FILE_NAMES.contains(fileNameLower) ? fileNameLower : fileName;
                        }
                        resolved = DATA_ORIGIN + "/game-assets/new_assets/" + percentEncode(aliased);
                        break resolving;
                    }
                    if (TextUtils.startsWith(lower, "", false)) {
                        resolved = DATA_ORIGIN + "/game-assets/new_assets/" + percentEncode(decodedVar.substring(10));
                        break resolving;
                    }
                }
                resolved = null;
            }
            if (resolved == null) {
                String workRaw = normalizeRequestPath(cleanDecoded);
                String fallback = null;
                if (TextUtils.startsWith(workRaw, "", false)) {
                    String rest = StringUtils.removePrefix("", workRaw);
                    if (rest.length() != 0) {
                        fallback = DATA_ORIGIN + "/game-assets/new_assets/" + rest;
                    }
                }
                resolved = fallback;
            }
            remotePath = resolved;
        }
        if (remotePath == null) {
            return base + remapped + cleanQuery;
        }
        String queryOut = cleanQuery;
        Set<String> filterKeys = SetsKt.setOf(
                new String[] {"freshAssets", "", "version", "", "", "cacheBust", "cachebust", "_"});
        List<String> nonEmptyParts = new ArrayList<>();
        Iterable<String> queryParts = StringUtils.split(StringUtils.removePrefix("?", queryOut), new char[]{});
        // only cache-related parameters are passed on to the asset host
        for (String part : queryParts) {
            boolean keep;
            try {
                String keyName = decodePath(StringUtils.substringBefore(part, '='));
                keep = filterKeys.contains(keyName);
            } catch (Exception e) {
                keep = false;
            }
            if (keep) {
                nonEmptyParts.add(part);
            }
        }
        String remainingQuery = nonEmptyParts.isEmpty() ? "" : "?" + ListOps.join(nonEmptyParts, "&", null, null, null, 62);
        return remotePath + remainingQuery;
    }

    public static String stripCookieAttributes(String value) {
        Iterable<String> parts = StringUtils.split(value, new char[]{});
        List<String> trimmed = new ArrayList<>(ListSizes.sizeOrDefault(parts));
        for (String p : parts) {
            String t = StringUtils.trim(p).toString();
            trimmed.add(t);
        }
        List<String> filtered = new ArrayList<>();
        for (String t : trimmed) {
            String key = StringUtils.trim(StringUtils.substringBefore(t, '=')).toString();
            String lowerKey = key.toLowerCase(Locale.ROOT);
            if (!lowerKey.equals("domain")
                    && !lowerKey.equals("secure")
                    && !lowerKey.equals("samesite")) {
                filtered.add(t);
            }
        }
        String result = ListOps.join(filtered, "; ", null, null, null, 62);
        return result;
    }
}
