/*
 * Pairs a display title with an optional movie genre and an optional serial genre. At construction
 * it copies each genre's id into a field, or BAD_GENRE_ID (-1) when that genre is null. The
 * Builder gathers the same three inputs, and from() copies them out of an existing holder so one
 * part can be changed before build(). The ids are recomputed by the constructor, not copied.
 */
package com.talnemex.tele2.models.app;

import com.talnemex.tele2.models.ivi.GenreIvi;

public class GenreIviHolder {
    public static final int BAD_GENRE_ID = -1;

    public final String title;

    public final GenreIvi genreMovie;

    public final int movieGenreId;

    public final GenreIvi genreSerial;

    public final int serialGenreId;

    public GenreIviHolder(final String title, final GenreIvi genreMovie,
                          final GenreIvi genreSerial) {
        this.title = title;
        this.genreMovie = genreMovie;
        this.genreSerial = genreSerial;
        this.movieGenreId = genreMovie != null ? genreMovie.getId() : BAD_GENRE_ID;
        this.serialGenreId = genreSerial != null ? genreSerial.getId() : BAD_GENRE_ID;
    }

    /**
     * Prefers the movie genre's title, then the serial genre's, and returns an empty string when
     * both are null. The title field is not used here.
     */
    public String getTitleFromGenre() {
        return genreMovie != null ? genreMovie.getTitle() : genreSerial != null ? genreSerial.getTitle() : "";
    }

    @Override
    public String toString() {
        return "GenreIviHolder{" +
                "title='" + title + '\'' +
                '}';
    }

    public static final class Builder {
        private String title;
        private GenreIvi genreMovie;
        private GenreIvi genreSerial;


        /**
         * The argument must not be null, because its fields are read directly.
         */
        public Builder from(GenreIviHolder genreIviHolder) {
            this.title(genreIviHolder.title);
            this.genreMovie(genreIviHolder.genreMovie);
            this.genreSerial(genreIviHolder.genreSerial);
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder genreMovie(GenreIvi genreMovie) {
            this.genreMovie = genreMovie;
            return this;
        }

        public Builder genreSerial(GenreIvi genreSerial) {
            this.genreSerial = genreSerial;
            return this;
        }

        public GenreIviHolder build() {
            return new GenreIviHolder(title, genreMovie, genreSerial);
        }


    }
}
