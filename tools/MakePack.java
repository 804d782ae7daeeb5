/*
 * Builds the game's resource pack in memory and writes it to disk along with one splash image.
 * Strings go into TEXT and every other entry into RAW, both indexed by resource id. strings(),
 * parts(), interfaceArt() and music() fill those arrays, then Levels.write() adds levels built
 * from the id and goal pairs it reads out of LevelScreen.java. Parts supplies per-type tables for
 * both the art and the levels, and Levels keeps build state in static fields. main finally lays
 * the entries out in id order behind an offset table.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the resource pack src/main/resources/res/data.res and the splash image
 * src/main/resources/d.png. Run from the project root: java tools/MakePack.java
 *
 * Pack layout, as ResourceLoader reads it: int length of the rest, int first id (0), one
 * absolute int offset per id, then the entries. Strings are writeUTF, languages split by '|';
 * levels, sprite frame data and music are int length + bytes; images are int length + PNG. The
 * art is plain one-colour placeholders and the music short generated tunes.
 */
public class MakePack {
    /**
     * Ids run in blocks: strings 0-156, levels from 157, frame data from 237, music from 298,
     * images from 309. END is one past the last id, so the pack has 399 entries.
     */
    static final int STRINGS = 157, LEVELS = 157, FRAMES = 237, MUSIC = 298, IMAGES = 309, END = 399;

    /**
     * Each text holds up to five '|'-separated languages; a slot left null is written as an empty
     * string.
     */
    static final String[] TEXT = new String[STRINGS];
    /**
     * main reads only ids from STRINGS upward, and a null slot becomes an entry of length 0.
     */
    static final byte[][] RAW = new byte[END][];

    public static void main(String[] args) throws IOException {
        strings();
        parts();
        interfaceArt();
        music();
        // Runs last and writes at whatever ids LevelScreen lists, so a level id inside another
        // block would replace that entry.
        Levels.write();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        int[] offsets = new int[END];
        // Offsets count from the file start: the length int, the first-id int and 4 bytes per id
        // come first, so id 0 starts at 8 + 4 * 399 = 1604.
        int head = 8 + 4 * END;
        for (int id = 0; id < END; id++) {
            // out.size() is the body length so far, which is exactly where this entry begins.
            offsets[id] = head + out.size();
            if (id < STRINGS) {
                // writeUTF writes a two-byte length and modified UTF-8, so a text over 65535
                // encoded bytes would throw UTFDataFormatException.
                out.writeUTF(TEXT[id] == null ? "" : TEXT[id]);
            } else {
                // Every id gets an entry, even an empty one, so every offset points at a readable
                // length.
                byte[] data = RAW[id] == null ? new byte[0] : RAW[id];
                out.writeInt(data.length);
                out.write(data);
            }
        }
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pack);
        // The length counts everything after itself: the first-id int, the offset table and the
        // body.
        p.writeInt(4 + 4 * END + out.size());
        p.writeInt(0);
        for (int id = 0; id < END; id++) {
            p.writeInt(offsets[id]);
        }
        p.write(body.toByteArray());
        // Both paths are relative, so the tool must run from the project root.
        new File("src/main/resources/res").mkdirs();
        try (FileOutputStream f = new FileOutputStream("src/main/resources/res/data.res")) {
            f.write(pack.toByteArray());
        }
        try (FileOutputStream f = new FileOutputStream("src/main/resources/d.png")) {
            f.write(png(200, 100, 0x5A8FD0));
        }
    }

    // ---------------------------------------------------------------- strings

    static void strings() {
        // Languages keep one order in every entry; the tests expect index 1 to give Musik and
        // index 2 to give Jouer.
        TEXT[0] = "About|Über|À propos|Acerca de|Info su";
        TEXT[1] = "A machine puzzle for your phone. Every level holds fixed parts and a bin of parts. "
                + "Place the parts from the bin, start the machine and watch it run: balls fall and "
                + "roll, ramps send them on, baskets catch them, switches set off cannons and cannons "
                + "knock things over.\n\nA level is solved when every marked part has done its job. "
                + "Solve a level in fewer runs for a better rating; good ratings unlock music tracks, "
                + "backgrounds and bonus levels.\n\nThe art and the music in this build are plain "
                + "placeholders: one colour a picture and short generated tunes.\n\nMade with the "
                + "MIDP 2.0 profile. Thank you for playing!";
        TEXT[3] = "Background|Hintergrund|Fond|Fondo|Sfondo";
        TEXT[4] = "Backgrounds|Hintergründe|Fonds|Fondos|Sfondi";
        TEXT[49] = "Help|Hilfe|Aide|Ayuda|Aiuto";
        TEXT[50] = "The bin is empty|Die Kiste ist leer|La caisse est vide|La caja está vacía|La cassa è vuota";
        TEXT[51] = "You have solved every level!|Du hast alle Level gelöst!|Tu as résolu tous les niveaux !|¡Has resuelto todos los niveles!|Hai risolto tutti i livelli!";
        TEXT[52] = "Back to the main menu?|Zurück zum Hauptmenü?|Retour au menu principal ?|¿Volver al menú principal?|Tornare al menu principale?";
        TEXT[53] = "Reset all progress?|Gesamten Fortschritt löschen?|Effacer toute la progression ?|¿Borrar todo el progreso?|Azzerare tutti i progressi?";
        TEXT[54] = "Progress|Fortschritt|Progression|Progreso|Progressi";
        TEXT[56] = "Select level|Level wählen|Choisir un niveau|Elegir nivel|Scegli livello";
        TEXT[57] = "Info|Info|Infos|Info|Info";
        TEXT[58] = "Each level shows what to do when it starts. Fixed parts stand in the level; the "
                + "parts you may add wait in the bin.\n\n* opens the bin. Left and right browse it, "
                + "5 takes the part shown.\n\nThe arrow keys move the part by one grid step. 1 and 3 "
                + "turn it where the small signs beside it show. 7 puts it back in the bin. 5 sets it "
                + "down; a red frame means the place is taken or outside the level.\n\n1 and 3, or 7 "
                + "and 9, step through the parts you placed; 5 picks one up again.\n\n# starts the "
                + "machine. If it fails, every part goes back to its start and you can try again. "
                + "When it works, 5 runs it again and the right soft key finishes the level.\n\nThe "
                + "right soft key pauses the game: resume, sound, a hint, the main menu or quit.\n\n"
                + "Bigger levels scroll with the arrow keys.";
        TEXT[59] = "Parts|Teile|Pièces|Piezas|Pezzi";
        TEXT[60] = "Language|Sprache|Langue|Idioma|Lingua";
        TEXT[61] = "Locked|Gesperrt|Verrouillé|Bloqueado|Bloccato";
        TEXT[62] = "The machine failed|Die Maschine versagt|La machine a échoué|La máquina falló|La macchina ha fallito";
        TEXT[63] = "Main menu|Hauptmenü|Menu principal|Menú principal|Menu principale";
        TEXT[103] = "No sound|Kein Ton|Sans son|Sin sonido|Senza audio";
        TEXT[104] = "Hint|Tipp|Indice|Pista|Suggerimento";
        TEXT[105] = "Off|Aus|Désactivé|Desactivado|Disattivato";
        TEXT[106] = "On|An|Activé|Activado|Attivato";
        TEXT[107] = "Options|Optionen|Options|Opciones|Opzioni";
        TEXT[109] = "Play|Spielen|Jouer|Jugar|Gioca";
        TEXT[111] = "Bonus level|Bonuslevel|Niveau bonus|Nivel extra|Livello bonus";
        TEXT[112] = "Quit|Beenden|Quitter|Salir|Esci";
        TEXT[113] = "Quit the game?|Spiel beenden?|Quitter le jeu ?|¿Salir del juego?|Uscire dal gioco?";
        TEXT[114] = "Solved! Again or finish?|Gelöst! Nochmal oder fertig?|Résolu ! Encore ou fini ?|¡Hecho! ¿Otra vez o fin?|Risolto! Ancora o fine?";
        TEXT[115] = "Reset progress|Fortschritt löschen|Effacer la progression|Borrar progreso|Azzera progressi";
        TEXT[116] = "Rating|Wertung|Note|Puntuación|Valutazione";
        TEXT[117] = "Resume|Weiter|Reprendre|Continuar|Riprendi";
        TEXT[118] = "Progress|Fortschritt|Progression|Progreso|Progressi";
        TEXT[119] = "Sound|Ton|Son|Sonido|Audio";
        TEXT[142] = "Track|Stück|Morceau|Pista|Brano";
        TEXT[143] = "Music|Musik|Musique|Música|Musica";
        TEXT[144] = "Press * to open the bin of parts.";
        TEXT[145] = "Move the part onto its mark with the arrow keys.";
        TEXT[146] = "Press # to start the machine.";
        TEXT[147] = "Well placed! Press 5.";
        TEXT[148] = "Unlocked|Freigeschaltet|Débloqué|Desbloqueado|Sbloccato";
        TEXT[149] = "Are you sure?|Bist du sicher?|Es-tu sûr ?|¿Estás seguro?|Sei sicuro?";
        TEXT[150] = "Congratulations!|Glückwunsch!|Félicitations !|¡Felicidades!|Congratulazioni!";
        TEXT[151] = "Level solved!|Level gelöst!|Niveau résolu !|¡Nivel resuelto!|Livello risolto!";
        TEXT[152] = "Sound on|Ton an|Son activé|Con sonido|Audio attivo";
        TEXT[153] = ":";
        TEXT[154] = "The Inc Machine";
        // Fills the goal texts at ids 120-141.
        Levels.goals();
        // Types with a null name have NAME_ID -1, so no write reaches index -1. Types sharing ids
        // 96, 99 or 87 carry the same name, so a later write changes nothing.
        for (int type = 0; type < Parts.NAME.length; type++) {
            if (Parts.NAME[type] != null) {
                TEXT[Parts.NAME_ID[type]] = Parts.NAME[type];
            }
        }
        // Alternating id and text; ids 5 to 48 lie between the menu words at 4 and 49, so no other
        // text is overwritten.
        for (int i = 0; i < Parts.DESCRIPTION.length; i += 2) {
            TEXT[(Integer) Parts.DESCRIPTION[i]] = (String) Parts.DESCRIPTION[i + 1];
        }
    }

    // ---------------------------------------------------------------- sprites

    /**
     * A sprite frame table in Sprite's layout: [1] rect base, [3] frame pointer base, [4] anim
     * count, [5] anim pointer base; frames are 9 shorts of header then (dx, dy, rect) parts;
     * anims are 6 shorts of header (frameX, frameY, count, hold << 8 | delay) then (dx, dy,
     * frame) triples.
     */
    static class Spr {
        /**
         * Each rect is {x, y, w, h}; rects have no pointer table, so rect i sits at data index 6 +
         * 4 * i.
         */
        final List<int[]> rects = new ArrayList<>();
        final List<int[]> frames = new ArrayList<>();
        final List<int[]> anims = new ArrayList<>();

        /**
         * Returns the rect's index, which frame parts refer to.
         */
        int rect(int x, int y, int w, int h) {
            rects.add(new int[] {x, y, w, h});
            return rects.size() - 1;
        }

        /** parts: (dx, dy, rect) triples. */
        int frame(int offsetX, int offsetY, int... parts) {
            // Header slots other than 2, 3 and 4 stay 0; slot 4 counts parts of three ints each,
            // so frame(0, 0, -8, -8, r) gives a 12-int row with count 1.
            int[] f = new int[9 + parts.length];
            f[2] = offsetX;
            f[3] = offsetY;
            f[4] = parts.length / 3;
            System.arraycopy(parts, 0, f, 9, parts.length);
            frames.add(f);
            return frames.size() - 1;
        }

        /** One anim showing the given frames in turn, at (0, 0). */
        int anim(int frameX, int frameY, int delay, int... frameIds) {
            // Slot 5 gets the delay alone, so hold is 0 in every anim built here. Frame id i goes
            // to 8 + 3 * i with dx and dy left 0, so two frames give a 12-int row with ids at 8
            // and 11.
            int[] a = new int[6 + 3 * frameIds.length];
            a[2] = frameX;
            a[3] = frameY;
            a[4] = frameIds.length;
            a[5] = delay;
            for (int i = 0; i < frameIds.length; i++) {
                a[8 + 3 * i] = frameIds[i];
            }
            anims.add(a);
            return anims.size() - 1;
        }

        /** A table of pointers to the rows, then the rows. */
        static void pointed(List<Integer> d, List<int[]> rows) {
            // Reserves one pointer per row, then sets each to the absolute index in d where its
            // row begins.
            int pointers = d.size();
            for (int i = 0; i < rows.size(); i++) {
                d.add(0);
            }
            for (int i = 0; i < rows.size(); i++) {
                d.set(pointers + i, d.size());
                for (int v : rows.get(i)) {
                    d.add(v);
                }
            }
        }

        byte[] build() throws IOException {
            // One part's table: header 0-5, rect 6-9, frame pointer at 10 holding 11, the 12-int
            // frame at 11-22, anim pointers 23-28 and six 9-int anims from 29, 83 values in all.
            List<Integer> d = new ArrayList<>();
            // Slots 0 and 2 stay 0; rects follow the header at once, so slot 1 is always 6.
            for (int i = 0; i < 6; i++) {
                d.add(0);
            }
            d.set(1, d.size());
            for (int[] r : rects) {
                for (int v : r) {
                    d.add(v);
                }
            }
            d.set(3, d.size());
            pointed(d, frames);
            // Only the anim count is stored; the frame count is not.
            d.set(4, anims.size());
            d.set(5, d.size());
            pointed(d, anims);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            // A leading short count, then each value as a short. writeShort keeps the low 16 bits,
            // so negative offsets like -w / 2 read back as signed shorts, and larger values would
            // wrap.
            out.writeShort(d.size());
            for (int v : d) {
                out.writeShort(v);
            }
            return b.toByteArray();
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so every image is fully opaque.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static void image(int id, int w, int h, int rgb) throws IOException {
        RAW[id] = png(w, h, rgb);
    }

    /**
     * Part images 309-357 with frame data 237-285: a part's frames are centred on its x, y; each
     * has six anims of its own size (the parts screen shows anims 0-5 of girders).
     */
    static void parts() throws IOException {
        // SIZE holds a width and a height per type.
        int[] size = Parts.SIZE;
        for (int type = 0; type < Parts.IMAGE.length; type++) {
            int id = Parts.IMAGE[type];
            // Type 2 has image id 0 and gets neither an image nor frame data.
            if (id == 0) {
                continue;
            }
            int w = size[2 * type], h = size[2 * type + 1];
            image(id, w, h, Parts.COLOUR[type]);
            Spr s = new Spr();
            int r = s.rect(0, 0, w, h);
            // A single frame whose rect is shifted by half its size so that it centres on the
            // part; a 64 by 16 part is drawn from (-32, -8).
            int f = s.frame(0, 0, -w / 2, -h / 2, r);
            for (int a = 0; a < 6; a++) {
                s.anim(w, h, 0, f);
            }
            // Frame data sits 72 ids below its image, so images 309-357 pair with frame data
            // 237-285; for example image 309 pairs with 237.
            RAW[id - 72] = s.build();
        }
    }

    static void interfaceArt() throws IOException {
        // One-colour images; ids given nothing here, such as 382, stay empty.
        image(358, 240, 160, 0xE07030);
        image(359, 240, 160, 0x3070E0);
        image(361, 40, 35, 0x6B3A1E);
        image(362, 40, 40, 0x9CD67A);
        image(363, 300, 120, 0xE8C99A);
        image(366, 20, 20, 0xE02020);
        image(367, 48, 24, 0x40A0F0);
        image(368, 48, 24, 0xF0A040);
        image(369, 48, 24, 0xF040A0);
        image(370, 16, 16, 0x808080);
        image(372, 360, 300, 0xF2DDB0);
        image(373, 360, 300, 0xF2DDB0);
        image(374, 322, 340, 0xF2DDB0);
        image(375, 320, 260, 0xF2DDB0);
        image(376, 288, 240, 0xF2DDB0);
        image(377, 360, 300, 0xF2DDB0);
        image(378, 264, 200, 0xF2DDB0);
        image(379, 322, 380, 0xF2DDB0);
        image(380, 290, 240, 0xF2DDB0);
        int[] backgrounds = {0x8FB8DE, 0xA8D5A2, 0xD9C38F, 0xC7A2D5, 0x9AD1CF, 0xE3A98F, 0xB0B0B0, 0xD5D58F, 0x8FA3D9, 0xD98FB8};
        // Ten backgrounds at ids 389-398, each 360 by 64.
        for (int i = 0; i < 10; i++) {
            image(389 + i, 360, 64, backgrounds[i]);
        }

        // 360 / 286: title overlay, a bar above the title text
        image(360, 200, 40, 0xF0C040);
        Spr title = new Spr();
        int r = title.rect(0, 0, 200, 40);
        // One anim whose only frame draws the bar from (-100, -50).
        title.anim(200, 40, 0, title.frame(0, 0, -100, -50, r));
        RAW[286] = title.build();

        // 371 / 287: menu sheet, anims 0-35 (see MenuScene.setScreen)
        image(371, 64, 64, 0xC05A28);
        Spr m = new Spr();
        int cursor = m.rect(0, 0, 16, 16);
        int bullet = m.rect(0, 0, 8, 8);
        int arrow = m.rect(0, 0, 20, 24);
        int cell = m.rect(0, 0, 40, 36);
        int selectedCell = m.rect(0, 0, 44, 40);
        int lock = m.rect(0, 0, 48, 6);
        int tick = m.rect(0, 0, 10, 10);
        int marker = m.rect(0, 0, 12, 12);
        int picture = m.rect(0, 0, 64, 64);
        int smallPicture = m.rect(0, 0, 32, 32);
        // Made first, so its index is 0: a frame with no parts, shared by every decoration anim.
        int empty = m.frame(0, 0);
        // Together with the explicit cases below this covers all 36 anims, so the -1 fill never
        // reaches an anim.
        int[] decorations = {0, 1, 2, 3, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 20, 21, 22, 23, 24, 25, 28, 29, 32, 33};
        int[] animFrames = new int[36];
        for (int a = 0; a < 36; a++) {
            animFrames[a] = -1;
        }
        for (int a : decorations) {
            animFrames[a] = empty;
        }
        // Every pass adds exactly one anim, so anim a is the one built on pass a.
        for (int a = 0; a < 36; a++) {
            switch (a) {
            case 4:
                // A cursor drawn at (120, -14).
                m.anim(16, 16, 0, m.frame(0, 0, 120, -14, cursor));
                break;
            case 5: {
                // Four frames: the bullet twice, then the larger cursor twice.
                int plain = m.frame(0, 0, -14, -12, bullet);
                int lit = m.frame(0, 0, -16, -14, cursor);
                m.anim(8, 8, 0, plain, plain, lit, lit);
                break;
            }
            case 6:
                // A 64-pixel picture at (148, 110) and a 32-pixel one at (164, 126) share the
                // centre (180, 142).
                m.anim(64, 64, 0, m.frame(0, 0, 148, 110, picture), m.frame(0, 0, 164, 126, smallPicture));
                break;
            case 18:
            case 19:
            case 30:
            case 31:
            case 34:
            case 35: {
                // Arrow positions: 18 at (110, 98), 19 at (230, 98), 30 at (40, 191), 31 at (330,
                // 191), 34 at (26, 172), 35 at (340, 172). The second frame sits 2 pixels lower.
                int x = a == 18 ? 110 : a == 19 ? 230 : a == 30 ? 40 : a == 31 ? 330 : a == 34 ? 26 : 340;
                int y = a < 20 ? 98 : a < 32 ? 191 : 172;
                m.anim(20, 24, 0, m.frame(0, 0, x, y, arrow), m.frame(0, 0, x, y + 2, arrow));
                break;
            }
            case 26: {
                int[] f = new int[10];
                for (int i = 0; i < 10; i++) {
                    // For i from 6 to 9, i - 4 repeats cases 2 to 5. The ten frames are lock,
                    // tick, then cell and selected cell four times each in turn, each a new frame
                    // with offsets 40 and 36.
                    switch (i < 6 ? i : i - 4) {
                    case 0: f[i] = m.frame(40, 36, -4, 32, lock); break;
                    case 1: f[i] = m.frame(40, 36, 34, -4, tick); break;
                    case 2: case 4: f[i] = m.frame(40, 36, 0, 0, cell); break;
                    default: f[i] = m.frame(40, 36, -2, -2, selectedCell); break;
                    }
                }
                m.anim(40, 36, 0, f);
                break;
            }
            case 27:
                m.anim(12, 12, 0, m.frame(0, 0, 0, 0, marker));
                break;
            default:
                // A 0 by 0 anim showing the shared empty frame.
                m.anim(0, 0, 0, animFrames[a]);
                break;
            }
        }
        RAW[287] = m.build();

        // 381 / 288: the five language flags, top to bottom
        image(381, 60, 150, 0x3060C0);
        Spr flags = new Spr();
        // Five 60 by 30 rects stacked at y 0, 30, 60, 90 and 120 fill the 60 by 150 image; this
        // table has no frames or anims.
        for (int i = 0; i < 5; i++) {
            flags.rect(0, 30 * i, 60, 30);
        }
        RAW[288] = flags.build();

        // 364 / 290: the bin's left and right arrows, normal and pressed
        image(364, 20, 32, 0x30A030);
        Spr arrows = new Spr();
        r = arrows.rect(0, 0, 20, 32);
        // Two identical anims, each with an upright frame and a pressed frame 2 pixels lower.
        for (int a = 0; a < 2; a++) {
            arrows.anim(20, 32, 0, arrows.frame(0, 0, -10, -16, r), arrows.frame(0, 0, -10, -14, r));
        }
        RAW[290] = arrows.build();

        // 365 / 291: goal marker, bobbing above a goal
        image(365, 12, 12, 0xFFE000);
        Spr goal = new Spr();
        r = goal.rect(0, 0, 12, 12);
        // Two frames 3 pixels apart, with delay 4.
        goal.anim(12, 12, 4, goal.frame(0, 0, -6, -16, r), goal.frame(0, 0, -6, -19, r));
        RAW[291] = goal.build();

        // 383 / 292: result hint, anim 0 failed, anim 1 solved
        image(383, 40, 40, 0x40C040);
        Spr hint = new Spr();
        int small = hint.rect(0, 0, 24, 24);
        r = hint.rect(0, 0, 40, 40);
        // Anim 0 has one 24-pixel frame; anim 1 alternates two 40-pixel frames 2 pixels apart with
        // delay 3.
        hint.anim(24, 24, 0, hint.frame(0, 0, -12, -12, small));
        hint.anim(40, 40, 3, hint.frame(0, 0, -20, -20, r), hint.frame(0, 0, -20, -22, r));
        RAW[292] = hint.build();

        // 384 / 293: soft-key icons: 0 confirm, 1 back, 2 pause and down arrow, 3 up arrow, 4 no
        image(384, 32, 32, 0xFFFFFF);
        Spr keys = new Spr();
        // Rects only, indexed 0 to 4 in the order the comment above lists them.
        keys.rect(0, 0, 30, 30);
        keys.rect(0, 0, 20, 30);
        keys.rect(0, 0, 16, 16);
        keys.rect(0, 0, 16, 16);
        keys.rect(0, 0, 30, 18);
        RAW[293] = keys.build();

        // 385 / 294: blinking key hint above the footer
        image(385, 40, 12, 0xFFFFFF);
        Spr keyHint = new Spr();
        r = keyHint.rect(0, 0, 40, 12);
        // The second frame has no parts, so the hint shows and vanishes in turn.
        keyHint.anim(40, 12, 6, keyHint.frame(0, 0, 0, -16, r), keyHint.frame(0, 0));
        RAW[294] = keyHint.build();

        // 386 / 295: frames 0-4 the five tier badges, rects 6-10 five down to one star
        image(386, 200, 36, 0xFFC020);
        Spr stars = new Spr();
        for (int i = 0; i < 5; i++) {
            // Each pass adds rect i and then frame i drawing it, so frames 0-4 show squares from
            // 32 down to 16 pixels.
            stars.frame(0, 0, 0, 0, stars.rect(0, 0, 32 - 4 * i, 32 - 4 * i));
        }
        // A 1 by 1 filler, so the star rows start at rect 6.
        stars.rect(0, 0, 1, 1);
        for (int i = 5; i >= 1; i--) {
            // Widths 200, 160, 120, 80 and 40, each 36 high, all starting at x 0 of the 200-wide
            // image.
            stars.rect(0, 0, 40 * i, 36);
        }
        RAW[295] = stars.build();

        // 387 / 296: rating anims 0-4, smaller for more runs
        image(387, 64, 64, 0xD04040);
        Spr rating = new Spr();
        for (int i = 0; i < 5; i++) {
            // Sides 64, 54, 44, 34 and 24, each centred on its position.
            int side = 64 - 10 * i;
            rating.anim(side, side, 0, rating.frame(0, 0, -side / 2, -side / 2, rating.rect(0, 0, side, side)));
        }
        RAW[296] = rating.build();

        // 388 / 297: the four corners of a message box
        image(388, 8, 8, 0x331A10);
        Spr corners = new Spr();
        for (int i = 0; i < 4; i++) {
            // Four 8 by 8 rects, all at (0, 0) of the same image.
            corners.rect(0, 0, 8, 8);
        }
        RAW[297] = corners.build();
    }

    // ---------------------------------------------------------------- music

    /**
     * Eleven short looping tunes as format 0 MIDI files, each with its own instrument, tempo and
     * melody.
     */
    static void music() throws IOException {
        // Semitone steps of a major scale plus the octave, eight entries.
        int[] scale = {0, 2, 4, 5, 7, 9, 11, 12};
        for (int t = 0; t < 11; t++) {
            ByteArrayOutputStream track = new ByteArrayOutputStream();
            // Microseconds per quarter note, from 400000 for tune 0 up to 650000 for tune 10.
            int tempo = 400000 + 25000 * t;
            // Tempo meta event FF 51 at delta 0, with its three bytes big-endian.
            track.write(new byte[] {0, (byte) 0xFF, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo});
            // Program change on channel 0; the instrument is t * 7 mod 128, so tune 10 uses 70.
            track.write(new byte[] {0, (byte) 0xC0, (byte) (t * 7 % 128)});
            for (int n = 0; n < 16; n++) {
                // For tune 0, note 5: 5 * 3 + 5 / 4 = 16 and 16 % 8 = 0, giving 55. The highest
                // possible note is 55 + 10 + 12 = 77, within MIDI's 0-127.
                int note = 55 + t + scale[(n * (t + 3) + n / 4) % scale.length];
                // Note on at velocity 90, then note off after 0x60 ticks, one quarter at the
                // division of 96. 0x60 is below 0x80, so it fits a one-byte delta.
                track.write(new byte[] {0, (byte) 0x90, (byte) note, 90});
                track.write(new byte[] {0x60, (byte) 0x80, (byte) note, 0});
            }
            // End-of-track meta event.
            track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeBytes("MThd");
            out.writeInt(6);
            // Format 0, one track, 96 ticks per quarter note.
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(96);
            out.writeBytes("MTrk");
            // The chunk length must equal the exact byte count of the track events.
            out.writeInt(track.size());
            out.write(track.toByteArray());
            RAW[MUSIC + t] = b.toByteArray();
        }
    }
}

/**
 * The parts by type number: image id (SpriteDef order, 0 for none), size, colour, name id
 * (LevelScreen.messageIds), names and descriptions.
 */
class Parts {
    /**
     * Image id per type, 309 to 357 or 0 for none; parts() writes an image and frame data from
     * each id, so two types with one id would overwrite each other.
     */
    static final int[] IMAGE = {
        355, 356, 0, 309, 310, 357, 311, 312, 313, 314,
        315, 353, 354, 349, 350, 316, 317, 351, 318, 319,
        320, 321, 331, 322, 332, 346, 347, 323, 324, 348,
        325, 333, 326, 327, 334, 328, 335, 336, 337, 338,
        339, 340, 341, 342, 343, 344, 345, 329, 330, 352
    };
    /**
     * Width then height in pixels, at indexes 2t and 2t + 1; type 8 is 48 by 32.
     */
    static final int[] SIZE = {
        32, 32, 96, 16, 0, 0, 64, 16, 16, 16, 48, 16, 64, 16, 96, 16, 48, 32, 32, 32,
        16, 16, 16, 16, 48, 32, 32, 16, 32, 32, 96, 16, 16, 32, 48, 32, 64, 16, 64, 16,
        16, 16, 16, 16, 64, 16, 16, 16, 128, 16, 16, 64, 16, 64, 16, 64, 64, 16, 16, 32,
        16, 16, 16, 8, 32, 16, 32, 32, 32, 32, 16, 8, 64, 32, 32, 16, 32, 32, 48, 16,
        32, 32, 32, 32, 48, 16, 8, 8, 48, 32, 32, 32, 16, 16, 64, 16, 16, 16, 32, 32
    };
    /**
     * 0xRRGGBB fill colour per type.
     */
    static final int[] COLOUR = {
        0xA0402A, 0xC89858, 0, 0x4F7F3F, 0x202020, 0xB08850, 0x5F8F4F, 0x707880, 0xC8A060, 0x8A8A8A,
        0xD0E040, 0x9A6A30, 0x6080A0, 0xE03030, 0x303030, 0x505050, 0xD04080, 0xB09070, 0x40A0A0, 0x60B0D0,
        0xF0F0F0, 0x80C0FF, 0x909090, 0xFF8040, 0x7A5A3A, 0xA0A0A0, 0xA8A8A8, 0xB0B0B0, 0x9C9C9C, 0xE0E0E0,
        0x101010, 0xC0C000, 0x406040, 0x504030, 0x7A4A20, 0xC0C000, 0x40E0C0, 0x806040, 0xFF4060, 0xC04040,
        0x603060, 0x3040C0, 0x8A6A40, 0x00E0FF, 0x408040, 0xF0D020, 0x707060, 0x6A4A2A, 0x8A5A2A, 0xF08020
    };
    /**
     * String id of each type's name, -1 exactly where NAME is null.
     */
    static final int[] NAME_ID = {
        64, 96, -1, 99, 73, 96, 99, 67, 68, -1, 85, 89, 90, 66, 69, 70, 77, 71, 101, 102, 78, 81, 100,
        80, -1, 87, 87, 87, 65, 88, -1, -1, 72, 76, 82, -1, 83, 84, 86, 91, 92, 94, 97, -1, 75, 79, 95,
        74, 93, 98
    };
    static final String[] NAME = {
        "Brick wall", "Plank", null, "Ramp", "Bowling ball", "Plank", "Ramp", "Girder", "Basket", null,
        "Tennis ball", "Crate", "Bucket", "Push button", "Cannon", "Conveyor belt", "Lever", "Cardboard box", "Slide", "Chute",
        "Football", "Marble", "Pipe", "Beach ball", null, "Pillar", "Pillar", "Pillar", "Concrete slab", "Tripwire",
        null, null, "Dart gun", "Mortar", "Catapult", null, "Net", "Crossbow", "Balloon", "Pressure plate",
        "Triple cannon", "Blaster", "Shelf", null, "Waste bin", "Bell", "Rock", "Log", "Barrel", "Doorbell"
    };
    /**
     * Pairs of Integer id and String text; the casts in strings() rely on this alternation.
     */
    static final Object[] DESCRIPTION = {
        5, "A solid block of bricks. Balls stop against it and rest on top of it.",
        6, "A flat concrete slab: a floor for balls to roll along.",
        7, "A ball that runs into it or lands on it presses it, and it sets off the part it is wired to.",
        8, "Catches a ball that drops into it from above. From the side it is just a wall.",
        9, "A long steel girder that balls land on and roll along.",
        10, "Fires a cannonball straight ahead when it is set off. The cannonball sets off, frees or pushes whatever it hits.",
        11, "Girders never move, however hard a ball hits them.",
        12, "Sends a ball that lands on it the way the belt runs. Key 1 turns it round.",
        13, "A cardboard box: catches a ball that drops in from above.",
        14, "Shoots a dart straight ahead when it is set off; the dart sets off, frees or pushes what it hits.",
        15, "A heavy ball: falls, bounces a little and rolls on until something stops it.",
        16, "A round log laid flat: balls roll along its top.",
        17, "A waste bin: whatever drops in from above stays in.",
        18, "Lobs a shot straight ahead when it is set off. The shot sets off or pushes what it hits.",
        19, "A ball that bumps the lever throws it, and it sets off the part it is wired to.",
        20, "A football: falls, bounces and rolls on.",
        21, "Rings when a ball hits it, and sets off the part it is wired to.",
        22, "A light beach ball: falls, bounces and rolls on.",
        23, "A small glass marble: falls, bounces and rolls on.",
        24, "Flings a stone straight ahead when it is set off. The stone sets off or pushes what it hits.",
        25, "A wide net: catches a ball that falls in from above.",
        26, "Shoots a dart straight ahead when it is set off; the dart sets off, frees or pushes what it hits.",
        27, "A tennis ball: falls, bounces and rolls on.",
        28, "A balloon tied down to a part. Touch it with a ball or a shot and it breaks free and floats away.",
        29, "A tall pillar: a wall that balls cannot pass.",
        30, "A ball that runs into the wire trips it, and it sets off the part it is wired to.",
        31, "A wooden crate: falls, and slides on when something pushes it.",
        32, "A bucket: catches a ball that drops in from above.",
        33, "A ball that lands on the plate or runs into it sets off the part it is wired to.",
        34, "Fires three shots at once when it is set off: one ahead and one to each side.",
        35, "A barrel: falls and rolls on like a ball.",
        36, "Fires a bolt straight ahead when it is set off. The bolt sets off or pushes what it hits.",
        37, "Girders can be laid end to end to make a long track.",
        38, "A rock: falls and rolls on like a heavy ball.",
        39, "A plank: balls land on it and roll along it.",
        40, "A shelf: a ledge for balls to land on.",
        41, "A doorbell: a ball that hits it sets off the part it is wired to.",
        42, "A girder can bridge a gap so that balls roll across.",
        43, "A ramp sends a ball that lands on it rolling down the way it slopes. Key 1 turns it round.",
        44, "A pipe laid flat: balls roll along its top.",
        45, "A slide sends a ball that lands on it the way it slopes. Key 1 turns it round.",
        46, "Steel, solid and still: a girder stops every ball.",
        47, "A girder is a wall that balls can roll along.",
        48, "A chute sends a ball that lands on it the way it runs. Key 1 turns it round.",
    };

    static int w(int type) {
        return SIZE[2 * type];
    }

    static int h(int type) {
        return SIZE[2 * type + 1];
    }
}

/**
 * The 80 levels, in LevelScreen.loadLevel's format: short width / 2, short height / 2, short
 * count, then per part: type, short x / 2, short y / 2, dir, flags, short target index (-1
 * none), short data length (0). Each level is built from the template that its goal message
 * (LevelScreen.levelData) names; the parts in its bin (flag 0x40) are stored at the place that
 * solves it, which the tutorial marks on screen.
 */
class Levels {
    /**
     * Pools of part types; templates pick from a pool by the variant number modulo its length, so
     * variants cycle through it.
     */
    static final int[] BALLS = {4, 10, 20, 21, 23, 46, 48, 11};
    static final int[] RAMPS = {3, 6, 18, 19};
    static final int[] BASKETS = {8, 12, 17, 44};
    static final int[] FLOORS = {0, 9, 28, 22, 47, 5, 42};
    static final int[] LAUNCHERS = {14, 33, 34, 41, 32, 37};

    /**
     * The solution of each level: x, y (pixels) and dir of each bin part, in the order the
     * template adds them.
     */
    static final int[][] SOLUTION = {
        {80, 176, 0}, {32, 192, 0}, {32, 192, 0}, {32, 192, 0}, {208, 192, 1}, {32, 192, 0},
        {64, 192, 0}, {32, 192, 0, 544, 192, 1}, {32, 192, 0}, {32, 192, 0}, {112, 256, 0},
        {80, 176, 0, 560, 176, 1}, {224, 192, 1}, {32, 192, 0}, {48, 192, 0, 528, 192, 1},
        {64, 176, 0, 544, 176, 1}, {32, 192, 0}, {80, 176, 0, 560, 176, 1},
        {64, 176, 0, 544, 176, 1}, {80, 176, 0, 560, 176, 1}, {208, 192, 1}, {32, 192, 0},
        {64, 176, 0, 560, 176, 1}, {144, 288, 0}, {32, 192, 0}, {80, 176, 0}, {112, 176, 0},
        {112, 256, 0}, {208, 192, 1}, {80, 176, 0, 384, 192, 0}, {208, 192, 1}, {112, 256, 0},
        {160, 176, 1}, {80, 176, 0, 560, 176, 1}, {64, 192, 0}, {64, 192, 0}, {224, 192, 1},
        {128, 256, 1}, {48, 192, 0}, {48, 192, 0}, {192, 192, 1}, {192, 192, 1}, {208, 176, 1},
        {112, 256, 0}, {32, 192, 0}, {144, 176, 1}, {224, 192, 1}, {128, 256, 1}, {32, 192, 0},
        {64, 192, 0, 560, 192, 1}, {208, 192, 1}, {208, 192, 1}, {224, 176, 1}, {64, 192, 0},
        {208, 192, 1}, {224, 192, 1}, {48, 192, 0}, {128, 256, 1}, {192, 192, 1}, {80, 176, 0},
        {224, 176, 1}, {32, 192, 0}, {112, 176, 0}, {64, 192, 0}, {80, 176, 0}, {224, 176, 1},
        {64, 192, 0}, {208, 192, 1}, {128, 256, 1}, {80, 176, 0}, {96, 176, 0},
        {64, 176, 0, 544, 176, 1}, {224, 192, 1}, {208, 192, 1}, {160, 176, 1},
        {32, 192, 0, 544, 192, 1}, {64, 192, 0}, {224, 176, 1}, {64, 192, 0},
        {80, 176, 0, 544, 192, 0, 736, 192, 1},
    };

    /**
     * Rows of {type, x, y, dir, flags, target} in pixels for the level being built.
     */
    static List<int[]> parts;
    /**
     * Index of the SOLUTION row that bin() reads.
     */
    static int level;
    /**
     * Bin parts added so far in this level; selects the next solution triple.
     */
    static int binCount;
    /**
     * x offset of the current section: 0, 336 or 672.
     */
    static int ox;
    /**
     * Whether add() mirrors x and dir in the current section.
     */
    static boolean mirror;

    static void goals() {
        String[] g = {
            "Catch every ball in a basket.",
            "Bridge the gap so that the ball reaches the button.",
            "Get the ball into the basket.",
            "Press the button: the cannon knocks the ball into the basket.",
            "Shoot the balloon free.",
            "Ring the bell with the ball.",
            "Set off the launcher.",
            "Pull the lever with the ball.",
            "Set off the gun: its dart must press the far switch.",
            "Set the balloon free.",
            "Press both switches.",
            "Press the switch with the ball.",
            "Set off the cannon: its shot must press the far switch.",
            "Catch the ball, free the balloon and press the switch.",
            "Knock the crate into the waste bin.",
            "Catch the ball and set the balloon free.",
            "Catch the ball in the net.",
            "Ring the doorbell with the ball.",
            "Trip the wire with the ball.",
            "Drop the ball on the pressure plate.",
            "Bump the push button with the ball.",
            "Set off the triple cannon.",
        };
        for (int i = 0; i < g.length; i++) {
            // Goal texts go to ids 120-141, the message numbers that build() switches on.
            MakePack.TEXT[120 + i] = g[i];
        }
    }

    static int add(int type, int x, int y, int dir, int flags, int target) {
        // Mirroring reflects x inside the 320-wide section and flips dir's low bit, then ox shifts
        // it; with ox 336 and mirroring, x 64 becomes 336 + 256 = 592.
        parts.add(new int[] {type, ox + (mirror ? 320 - x : x), y, mirror ? dir ^ 1 : dir, flags, target});
        return parts.size() - 1;
    }

    /** A part of the bin, stored where it solves the level. */
    static void bin(int type, int turn) {
        // Solution coordinates are absolute, with neither ox nor mirroring applied, so a
        // second-section bin part carries an x near 544.
        int[] s = SOLUTION[level];
        int k = binCount++;
        // When the level lists fewer triples than bin parts, the rest go in a row at y 16, at x
        // 16, 80, 144 and so on.
        if (s != null && 3 * k < s.length) {
            // Flag 0x40 marks a bin part, with the turn value ORed into the low bits.
            parts.add(new int[] {type, s[3 * k], s[3 * k + 1], s[3 * k + 2], 0x40 | turn, -1});
        } else {
            parts.add(new int[] {type, 16 + 64 * k, 16, 0, 0x40 | turn, -1});
        }
    }

    static void onFloor(int type, int x, int dir, int flags, int target) {
        // Centres the part so its bottom rests at y 400; a type 8 basket, 32 high, gets y 384.
        add(type, x, 400 - Parts.h(type) / 2, dir, flags, target);
    }

    /** A ball that drops from x, y onto whatever the player puts below it. */
    static void dropBall(int v, int x, int y) {
        add(BALLS[v % BALLS.length], x, y, 0, 0, -1);
    }

    /** Ball into basket: the ball drops; a ramp must send it into the basket. */
    static void basket(int v, int basketType) {
        // The ball starts at x 64, 80 or 96, chosen by v % 3.
        dropBall(v, 64 + 16 * (v % 3), 160);
        // 0x80 marks the goal part; for odd v the basket moves 16 pixels left.
        onFloor(basketType, 256 - 16 * (v % 2), 0, 0x80, -1);
        if (v % 2 == 1) {
            // v % 2 is 1 inside this branch, so this always adds FLOORS[1], type 9.
            onFloor(FLOORS[v % 2], 160, 0, 0, -1);
        }
        bin(RAMPS[v % RAMPS.length], 2);
    }

    /** The ball must run into the part at the right end of the floor. */
    static void press(int v, int type, int dir, int target) {
        dropBall(v, 64 + 16 * (v % 3), 176);
        // Right edge at x 320; every call in build passes target -1, so this part is always
        // flagged 0x80.
        onFloor(type, 320 - Parts.w(type) / 2, dir, target == -1 ? 0x80 : 0, target);
        if (v % 2 == 1) {
            // Odd variants add a floor piece from FLOORS at x 208.
            onFloor(FLOORS[v % FLOORS.length], 208, 0, 0, -1);
        }
        bin(RAMPS[v % RAMPS.length], 2);
    }

    /** A balloon tied to a brick; the ball must touch it. */
    static void balloon(int v) {
        dropBall(v, 64 + 16 * (v % 3), 176);
        // The balloon added next takes index parts.size() and is tied to the part added right
        // after it.
        int anchor = parts.size() + 1;
        onFloor(38, 272, 0, 0x80, anchor);
        onFloor(9, 304, 0, 0, -1);
        bin(RAMPS[v % RAMPS.length], 2);
    }

    /** A button wired to a launcher on a high shelf, whose shot must reach the goal. */
    static void shoot(int v, int launcher, int goal) {
        add(7, 48, 208, 0, 0, -1);
        add(7, 272, 208, 0, 0, -1);
        // Taken before the launcher is added, so gun is the launcher's index, which the floor
        // button targets.
        int gun = parts.size();
        // Left edge at x 16, bottom at y 200, on top of the girders.
        add(launcher, 16 + Parts.w(launcher) / 2, 200 - Parts.h(launcher) / 2, 0, 0, -1);
        if (goal == 38) {
            // A balloon goal is tied to part 1, the second girder; shoot is used only in
            // single-section levels, where nothing comes before the girders.
            add(38, 288, 184, 0, 0x80, 1);
        } else {
            add(goal, 304, 200 - Parts.h(goal) / 2, 0, 0x80, -1);
        }
        dropBall(v, 144 + 16 * (v % 2), 240);
        onFloor(13, 304, 0, 0, gun);
        bin(RAMPS[v % RAMPS.length], 2);
    }

    /** The cannon's shot pushes a ball off its shelf into the basket. */
    static void knock(int v) {
        add(7, 96, 208, 0, 0, -1);
        // gun becomes the cannon's index; the floor button at x 16 targets it.
        int gun = parts.size();
        add(14, 64, 184, 0, 0, -1);
        // A ball from a different pool position, v + 3, waits on the shelf.
        add(BALLS[(v + 3) % BALLS.length], 128, 192, 0, 0, -1);
        onFloor(BASKETS[v % BASKETS.length], 256, 0, 0x80, -1);
        dropBall(v, 192, 160);
        onFloor(13, 16, 0, 0, gun);
        bin(RAMPS[v % RAMPS.length], 2);
    }

    /** A track with a gap that only a plank bridges. */
    static void bridge(int v) {
        add(7, 48, 304, 0, 0, -1);
        add(7, 240, 304, 0, 0, -1);
        add(6, 64, 280, 0, 0, -1);
        dropBall(v, 80, 256);
        add(13, 272, 288, 0, 0x80, -1);
        // The bin holds one type 1 part with turn 0.
        bin(1, 0);
    }

    /** A ball must push the crate off the shelf into the waste bin. */
    static void crate(int v) {
        add(24, 176, 320, 0, 0, -1);
        add(11, 224, 304, 0, 0, -1);
        onFloor(44, 296, 0, 0x80, -1);
        dropBall(v, 144, 160);
        bin(RAMPS[v % RAMPS.length], 2);
    }

    /** Moves on to the next 320-wide part of a wider level, behind a pillar. */
    static void half(int x, boolean m) {
        if (x > 0) {
            // A type 25 pillar, 16 by 64, centred at x - 8 and y 368. It fills the gap between
            // sections, from 320 to 336 when x is 336, and stands on the floor. It is added
            // directly so that the previous ox and mirroring do not move it.
            parts.add(new int[] {25, x - 8, 368, 0, 0, -1});
        }
        ox = x;
        mirror = m;
    }

    static byte[] build(int index, int message, int v) throws IOException {
        // Resets the shared static build state before each level.
        parts = new ArrayList<>();
        level = index;
        binCount = 0;
        // Single-section levels mirror on odd variants; multi-section cases set mirroring per
        // section.
        half(0, v % 2 == 1);
        int width = 320;
        switch (message) {
        case 120:
            // Two 320-wide sections with a 16-pixel gap make 656; three sections make 992.
            width = 656;
            half(0, false);
            basket(v, BASKETS[v % 4]);
            half(336, true);
            basket(v + 1, BASKETS[(v + 1) % 4]);
            break;
        case 121: bridge(v); break;
        case 122:
            // Keeps level 0 unmirrored.
            if (index == 0) {
                half(0, false);
            }
            basket(v, BASKETS[v % 4]);
            break;
        case 123: knock(v); break;
        case 124: shoot(v, LAUNCHERS[v % 4], 38); break;
        case 125: press(v, 45, 0, -1); break;
        case 126: press(v, LAUNCHERS[v % LAUNCHERS.length], 1, -1); break;
        case 127: press(v, 16, 0, -1); break;
        case 128: shoot(v, 32 + 5 * (v % 2), 29); break;
        case 129: balloon(v); break;
        case 130:
            width = 656;
            half(0, false);
            press(v, 13, 0, -1);
            half(336, true);
            press(v + 1, 39, 0, -1);
            break;
        // The target type cycles through six types by v % 6.
        case 131: press(v, new int[] {13, 39, 16, 29, 45, 49}[v % 6], 0, -1); break;
        case 132: shoot(v, v % 2 == 0 ? 14 : 33, 16); break;
        case 133:
            width = 992;
            half(0, false);
            basket(v, 36);
            half(336, true);
            balloon(v + 1);
            half(672, false);
            press(v + 2, 49, 0, -1);
            break;
        case 134: crate(v); break;
        case 135:
            width = 656;
            half(0, false);
            basket(v, 8);
            half(336, false);
            balloon(v + 1);
            break;
        case 136: basket(v, 36); break;
        case 137: press(v, 49, 0, -1); break;
        case 138: press(v, 29, 0, -1); break;
        case 139: press(v, 39, 0, -1); break;
        case 140: press(v, 13, 0, -1); break;
        case 141: press(v, 40, 1, -1); break;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // Width and all coordinates are stored halved; height is fixed at 200, that is 400 pixels.
        out.writeShort(width / 2);
        out.writeShort(200);
        out.writeShort(parts.size());
        for (int[] p : parts) {
            // Type, dir and flags are single bytes; writeByte keeps the low 8 bits.
            out.writeByte(p[0]);
            out.writeShort(p[1] / 2);
            out.writeShort(p[2] / 2);
            out.writeByte(p[3]);
            out.writeByte(p[4]);
            out.writeShort(p[5]);
            // Every part is written with data length 0.
            out.writeShort(0);
        }
        return b.toByteArray();
    }

    /**
     * Reads LevelScreen.levelData (resource id, goal message, time) from the source, so that
     * the two cannot drift apart.
     */
    static void write() throws IOException {
        String src = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/java/Game/LevelScreen.java")), "UTF-8");
        // Takes the text from the first '{' after levelData = up to the next '}'. The array must
        // therefore hold only integer literals in triples, with no nested braces or comments.
        int start = src.indexOf('{', src.indexOf("levelData ="));
        String[] values = src.substring(start + 1, src.indexOf('}', start)).split(",");
        // Counts levels per goal message so each gets variant 0, 1, 2 and so on in order; message
        // numbers must stay below 142.
        int[] seen = new int[142];
        for (int i = 0; 3 * i < values.length; i++) {
            int id = Integer.parseInt(values[3 * i].trim());
            int message = Integer.parseInt(values[3 * i + 1].trim());
            // i is the level index that selects the SOLUTION row; the third value of each triple
            // is not read here.
            MakePack.RAW[id] = build(i, message, seen[message]++);
        }
    }
}
