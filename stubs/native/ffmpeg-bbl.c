/* Stand-in for the native decoder library libffmpeg-bbl that BradburyPlayer loads first: it holds nothing. */
int ffmpeg_bbl_stand_in;
